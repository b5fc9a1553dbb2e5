/*
 * Walks a file tree lazily as a Sequence. Each iterator keeps a stack with one node per directory
 * being visited; computeNext asks the top node for its next file, pushes a node for each child
 * directory and pops nodes that are used up. direction chooses whether a directory is yielded
 * before its children (TopDownVisit) or after them (BottomUpVisit). onEnter can skip a directory,
 * onLeave runs after its children are done, onFail gets listing failures, and maxDepth stops
 * further descent. A start that is a plain file yields only itself, and a start that does not
 * exist yields nothing.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import kotlin.io.AccessDeniedException
import kotlin.io.FileWalkDirection

class FileTreeWalk private constructor(
    private val start: File,
    private val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN,
    private val onEnter: ((File) -> Boolean)?,
    private val onLeave: ((File) -> Unit)?,
    private val onFail: ((File, IOException) -> Unit)?,
    private val maxDepth: Int = Int.MAX_VALUE
) : Sequence<File> {

    /**
     * Leaves every callback null and maxDepth unlimited.
     */
    constructor(start: File, direction: FileWalkDirection) : this(start, direction, null, null, null)

    /**
     * Each call starts a fresh walk with its own stack, so the sequence can be iterated again from
     * the start.
     */
    override fun iterator(): Iterator<File> = FileTreeIterator()

    // ----- Directory iteration algorithms -----

    abstract class FileNode(val root: File) {
        abstract fun nextFile(): File?
    }

    abstract class BottomUpNode(root: File) : FileNode(root)

    private inner class FileTreeIterator : AbstractIterator<File>() {

        /**
         * The stack size is the current depth, counting the start directory as 1.
         */
        private val stack = ArrayDeque<FileNode>()

        init {
            if (start.isDirectory) {
                stack.push(newNode(start))
            } else if (start.isFile) {
                stack.push(SingleFileNode(start))
            } else {
                // A start that is neither a directory nor a file ends the iteration at once.
                done()
            }
        }

        override fun computeNext() {
            while (true) {
                // An empty stack means every node is used up, so the walk ends.
                val top = stack.peek() ?: return done()
                val nextFile = top.nextFile()
                if (nextFile == null) {
                    stack.pop()
                } else {
                    // Yields instead of descending when a node returns its own directory, a
                    // non-directory, or the depth limit is reached; with maxDepth 1 the start's
                    // child directories are yielded but not entered.
                    if (nextFile == top.root || !nextFile.isDirectory || stack.size >= maxDepth) {
                        return setNext(nextFile)
                    } else {
                        stack.push(newNode(nextFile))
                    }
                }
            }
        }

        fun newNode(root: File): BottomUpNode = when (direction) {
            FileWalkDirection.TOP_DOWN -> TopDownVisit(root)
            FileWalkDirection.BOTTOM_UP -> BottomUpVisit(root)
        }

        inner class BottomUpVisit(
            root: File
        ) : BottomUpNode(root) {
            private var rootVisited: Boolean = false

            private var children: Array<File>? = null
            private var childIndex = 0
            private var failed: Boolean = false

            /**
             * The first call runs onEnter and lists the children. These are returned in order, and
             * child directories become new nodes in computeNext. Then the directory itself is
             * returned once, and the next call runs onLeave and returns null. If listing fails,
             * onFail is called and only the directory is yielded.
             */
            override fun nextFile(): File? {
                if (!failed && children == null) {
                    if (onEnter?.invoke(root) == false) {
                        return null
                    }
                    children = root.listFiles()
                    if (children == null) {
                        onFail?.invoke(root, AccessDeniedException(root, reason = "Cannot list files in a directory"))
                        failed = true
                    }
                }

                // A failed or empty listing goes straight to yielding the directory itself.
                if (children?.isNotEmpty() == true && !failed && childIndex < children?.size ?: 0) {
                    return children?.get(childIndex++)
                } else {
                    if (!rootVisited) {
                        rootVisited = true
                        return root
                    } else {
                        onLeave?.invoke(root)
                        return null
                    }
                }
            }
        }

        private inner class TopDownVisit(
            root: File
        ) : BottomUpNode(root) {
            private var rootVisited = false

            private var children: Array<File>? = null
            private var childIndex = 0

            /**
             * The first call runs onEnter and yields the directory. The second call lists it and
             * returns the first child, or runs onLeave and ends if the list is empty or failed.
             * Later calls return the remaining children until the index reaches the size.
             */
            override fun nextFile(): File? {
                if (!rootVisited) {
                    if (onEnter?.invoke(root) == false) {
                        return null
                    }
                    rootVisited = true
                    return root
                } else if (children != null && childIndex >= children?.size ?: 0) {
                    onLeave?.invoke(root)
                    return null
                } else {
                    if (children == null) {
                        children = root.listFiles()
                        if (children == null) {
                            onFail?.invoke(root, AccessDeniedException(root, reason = "Cannot list files in a directory"))
                        }

                        if (children?.isNotEmpty() == true) {
                            return children?.get(childIndex++)
                        } else {
                            onLeave?.invoke(root)
                            return null
                        }
                    } else {
                        return children?.get(childIndex++)
                    }
                }
            }
        }

        /**
         * Wraps a start that is a plain file, so computeNext yields it once as its own root.
         */
        private inner class SingleFileNode(root: File) : FileNode(root) {
            private var visited: Boolean = false

            override fun nextFile(): File? {
                if (visited) {
                    return null
                } else {
                    visited = true
                    return root
                }
            }
        }
    }
}
