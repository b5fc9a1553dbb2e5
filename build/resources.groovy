// Resource step (gmavenplus, at generate-sources, in Maven's own process):
// 1. copies the res/ of each AAR into target/aar-res/<aar>/res, mended so that Debian's aapt v1 (built for
//    API 29) takes it, with the android.support views that its layouts name under their androidx names
//    (build/androidx.map), and lists the package of every AAR whose classes.jar reads its own R; skipped while
//    target/aar-res is up to date;
// 2. runs aapt on src/main (manifest, res, assets) plus those res folders: target/resources.ap_ and R for
//    the app package and every --extra-packages package, in target/generated-sources/r;
// 3. points Robolectric at the same compiled resources (com/android/tools/test_config.properties).
def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def out = new File(target, 'aar-res')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def res = new File(base, 'src/main/res')
if (!manifest.file || !res.directory) { println '[resources] no src/main/AndroidManifest.xml or src/main/res yet: aapt skipped'; return }

def names = new File(aars, 'list.txt').readLines().findAll { it }
def stamp = new File(out, 'stamp.txt')
def mapFile = new File(base, 'build/androidx.map')
def androidx = [:]
mapFile.eachLine { l -> def p = l.replaceAll(/#.*/, '').trim().split(/\s+/); if (p.size() == 2) androidx[p[0]] = p[1] }
def key = ([new File(base, 'build/resources.groovy').lastModified(), mapFile.lastModified()] +
        names.collect { "$it ${new File(aars, "$it/classes.jar").lastModified()}" }).join('\n')
def packagesFile = new File(out, 'packages.txt')
if (!stamp.file || stamp.text != key) {
    out.deleteDir()
    def packages = []
    names.each { n ->
        def dir = new File(aars, n)
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        def needle = pkg.replace('.', '/') + '/R$'
        def readsR = new java.util.zip.ZipFile(new File(dir, 'classes.jar')).withCloseable { zip ->
            zip.entries().any { e -> e.name.endsWith('.class') && new String(zip.getInputStream(e).bytes, 'ISO-8859-1').contains(needle) }
        }
        if (readsR) packages << pkg
        def src = new File(dir, 'res')
        if (!src.directory) return
        // Material's <macro>s, expanded where @macro/ names them
        def macros = [:]
        src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
        }
        src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def dest = new File(out, "$n/res/" + src.toPath().relativize(f.toPath()))
            dest.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { dest.bytes = f.bytes; return }
            def t = f.text
                    .replaceAll(/<id name=/, '<item type="id" name=')                                  // <id> is aapt2's
                    .replaceAll(/\s*<macro name="[^"]+">[^<]*<\/macro>/, '')
                    .replaceAll(/@macro\/(\w+)/) { all, m -> def v = macros[m]; while (v.startsWith('@macro/')) v = macros[v.substring(7)]; v }
                    .replaceAll(/\s+android:lStar="[^"]*"/, '').replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')   // API 31
                    .replaceAll(/@android:color\/system_\w+?_(\d+)/) { all, tone ->                   // API 31: a grey of that tone
                        String.format('#ff%1$02x%1$02x%1$02x', (int) ((1000 - (tone as int)) * 255 / 1000)) }
                    .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
                    .replaceAll(/<attr [^>]*name="android:[^>]*>/) { it.replaceAll(/ format="[^"]*"/, '') }  // no redefining framework attrs
                    .replaceAll(/android\.support\.[\w.]*\w/) { name -> androidx[name] ?: name }          // the androidx family's views
            if (f.parentFile.name.startsWith('layout')) t = t.replaceAll(/"@id\//, '"@+id/')           // forward @id in layouts
            dest.setText(t, 'UTF-8')
        }
    }
    out.mkdirs()
    packagesFile.text = packages.unique().join('\n') + '\n'
    stamp.text = key
}

// aapt: the first -S wins, then the AARs' res; R for every package that the code or an AAR reads
def appPackages = ['com.lannedor.mbank', 'com.lannedor.map', 'com.lannedor.checkversion', 'com.lannedor.sso', 'com.lannedor.notification',
        'com.veldetor.payboom', 'com.veldetor.tejaratpayandroidlib', 'com.top.lib.mpl', 'unnamed', 'com.google.android.material']
def extra = (appPackages + packagesFile.readLines().findAll { it }).unique() - 'com.lannedor.mbank.sina'
def gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-S', res.path]
names.each { n -> def d = new File(out, "$n/res"); if (d.directory) cmd += ['-S', d.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
cmd += ['-I', project.properties['framework.res'], '-J', gen.path, '-F', apk.path, '--extra-packages', extra.join(':')]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def log = proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$log")
gen.eachFileRecurse(groovy.io.FileType.FILES) { if (it.name == 'Manifest.java') it.delete() }  // the source has its own
// core 1.9.0 reads ColorStateListItem_android_lStar (API 31, not in this framework-res): the same index as
// ColorStateListItem_lStar, which is what it reads when android:lStar has no value
def coreR = new File(gen, 'androidx/core/R.java')
if (coreR.file) coreR.text = coreR.text.replaceFirst(/(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)/,
        '$1\n        public static final int ColorStateListItem_android_lStar = $2;')
project.addCompileSourceRoot(gen.path)

// Robolectric's build-system API reads this from the test class path
def config = new File(project.build.outputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=com.lannedor.mbank.sina\n"
