// Runs at the start of every build (gmavenplus, in Maven's own process):
// 1. puts each AAR's classes.jar on the compile and test class paths, and unpacks its res/ and R.txt
//    into target/aars/<group>__<artifact>/ for the resource step;
// 2. copies src/main/java, less the files that excluded-sources.txt names, into target/build-src and
//    compiles from that copy (kotlinc and javac both read the project's source roots);
// 3. adds the stand-ins' source folders (stubs/*/java); the device and the bank server are test code.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def aarList = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}__${a.artifactId}")
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists() || jar.lastModified() < a.file.lastModified()) {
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
    }
    aarList << dir.name
    a.file = jar
    a.artifactHandler = jarHandler
}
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
