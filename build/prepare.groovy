// Runs at the start of every build (gmavenplus, in Maven's own process):
// 1. puts each AAR's classes.jar on the compile and test class paths, and unpacks its res/ and R.txt
//    into target/aars/<group>__<artifact>/ for the resource step;
// 2. copies src/main/java, less the files that excluded-sources.txt names, into target/build-src and
//    compiles from that copy (kotlinc and javac both read the project's source roots);
// 3. adds the stand-ins' source folders (stubs/*/java); the device and the bank server are test code.
// A served library made for the android.support family has its classes rewritten to the androidx names
// (build/androidx.map), as Android's jetifier does, so that one family is on the class path.
import java.util.zip.ZipFile
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def mapText = new File(base, 'build/androidx.map').text
def androidx = [:]
mapText.eachLine { l -> def p = l.replaceAll(/#.*/, '').trim().split(/\s+/); if (p.size() == 2) androidx[p[0].replace('.', '/')] = p[1].replace('.', '/') }
def unmapped = new TreeSet()
def remapper = new Remapper() {
    String map(String name) {
        if (!name.startsWith('android/support/') && !name.startsWith('android/arch/')) return name
        def outer = name.takeWhile { it != '$' }
        if (androidx[outer]) return androidx[outer] + name.substring(outer.length())
        def pkg = androidx.keySet().findAll { it.endsWith('/') && name.startsWith(it) }.max { it.length() }
        if (pkg) return androidx[pkg] + name.substring(pkg.length())
        unmapped << name
        return name
    }
}
def jetify = { File jar ->
    def bytes = new ByteArrayOutputStream()
    new ZipFile(jar).withCloseable { zip ->
        new JarOutputStream(bytes).withCloseable { out ->
            zip.entries().each { e ->
                if (e.directory) return
                def data = zip.getInputStream(e).bytes
                def name = e.name
                if (name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0)
                    data = writer.toByteArray()
                    name = remapper.map(name - '.class') + '.class'
                }
                out.putNextEntry(new JarEntry(name))
                out << data
                out.closeEntry()
            }
        }
    }
    jar.bytes = bytes.toByteArray()
}
def aarList = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}__${a.artifactId}")
    def jar = new File(dir, 'classes.jar')
    def marker = new File(dir, 'androidx.map')
    def ownFamily = a.groupId.startsWith('androidx.') || a.groupId.startsWith('com.google.')
    if (!jar.exists() || jar.lastModified() < a.file.lastModified() || (!ownFamily && !(marker.file && marker.text == mapText))) {
        dir.deleteDir()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        if (!jar.exists()) { jar.parentFile.mkdirs(); new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close() }
        if (!ownFamily && new ZipFile(jar).withCloseable { zip -> zip.entries().any { e -> e.name.endsWith('.class') &&
                new String(zip.getInputStream(e).bytes, 'ISO-8859-1') =~ /android\/(support|arch)\// } }) {
            jetify(jar)
        }
        if (!ownFamily) marker.text = mapText
    }
    aarList << dir.name
    a.file = jar
    a.artifactHandler = jarHandler
}
if (unmapped) throw new IllegalStateException("build/androidx.map has no androidx name for: ${unmapped.join(', ')}")
new File(aars, 'list.txt').text = aarList.join('\n') + '\n'

def excluded = new File(base, 'excluded-sources.txt').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }.toSet()
def src = new File(base, 'src/main/java')
def copy = new File(target, 'build-src')
copy.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (rel in excluded) return
    def out = new File(copy, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
project.compileSourceRoots.remove(src.absolutePath)
project.addCompileSourceRoot(copy.absolutePath)
new File(base, 'stubs').listFiles()?.findAll { it.directory }?.each { d ->
    def java = new File(d, 'java')
    if (!java.directory) return
    if (d.name in ['device', 'bank-server']) project.addTestCompileSourceRoot(java.absolutePath)
    else project.addCompileSourceRoot(java.absolutePath)
}
