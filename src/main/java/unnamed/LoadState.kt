/*
 * The four states a load can report.
 */
package unnamed

enum class LoadState {
    Ready, NotReady, Done, Failed
}
