// Android build steps Maven has no plugin for (run by gmavenplus at generate-sources):
// 1. unpacks every AAR and puts its classes.jar on the class paths,
// 2. compiles the AARs' and the app's resources with Debian's aapt2 and links them into
//    target/resources.ap_ and the R classes of every package,
// 3. copies the first-commit sources not named in excluded-sources.txt (plus stubs/) into
//    the compile source root,
// 4. writes com/android/tools/test_config.properties for Robolectric.
import groovy.xml.XmlSlurper

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aars')
def aaptDir = new File(target, 'aapt')
[aarDir, aaptDir].each { it.mkdirs() }

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0..1]} failed:\n" + out)
}

// 1. AARs
def libraryR = [:]   // AAR package -> its R.txt
def resZips = []
def onClassPath = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def d = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!d.exists()) new java.util.zip.ZipFile(a.file).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def to = new File(d, e.name); to.parentFile.mkdirs(); to.bytes = z.getInputStream(e).bytes
        }
    }
    def classes = new File(d, 'classes.jar')
    if (!classes.exists()) ant.jar(destfile: classes, whenmanifestonly: 'create')
    a.file = classes
    a.artifactHandler = onClassPath
    def pkg = new XmlSlurper().parse(new File(d, 'AndroidManifest.xml')).@package.text()
    def rTxt = new File(d, 'R.txt')
    if (pkg && rTxt.length() > 0) libraryR[pkg] = rTxt
    def res = new File(d, 'res')
    if (res.list()?.length) {
        def zip = new File(aaptDir, d.name + '.zip')
        if (!zip.exists()) run(['aapt2', 'compile', '--dir', res, '-o', zip])
        resZips << zip
    }
}

// 2. resources
def appRes = new File(base, 'src/main/res')
def appZip = new File(aaptDir, 'app.zip')
appZip.delete()
if (appRes.list()?.length) run(['aapt2', 'compile', '--dir', appRes, '-o', appZip])
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def symbols = new File(aaptDir, 'R.txt')
def link = ['aapt2', 'link', '-I', project.properties['android.framework'],
            '--manifest', new File(base, 'src/main/AndroidManifest.xml'), '--auto-add-overlay',
            '--output-text-symbols', symbols, '-o', new File(target, 'resources.ap_')]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) link += ['-A', assets]
resZips.each { link += ['-R', it] }
if (appZip.exists()) link += ['-R', appZip]
run(link)
// R classes written from the linked symbol table: the project's packages get every symbol, each
// AAR package only those of its own R.txt (aapt2's --java would give each package all of them).
def table = [:]   // type -> [name -> line]
symbols.eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) table.get(m[0][2], [:] as LinkedHashMap)[m[0][3]] = [m[0][1], m[0][4]]
}
def writeR = { String pkg, Map wanted ->
    def out = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    table.each { type, names ->
        def keep = wanted == null ? names : names.subMap(wanted[type] ?: [])
        if (!keep) return
        out << "  public static final class ${type} {\n"
        keep.each { name, v ->
            def value = v[0] == 'int' ? v[1] : "{ ${v[1].replaceAll(/[{}]/, '').trim()} }"
            out << "    public static final ${v[0]} ${name} = ${value};\n"
        }
        out << "  }\n"
    }
    def f = new File(rDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = out << "}\n"
}
(['com.sysabex.gollercepte1903', 'com.weltato.sysabexGollerCepte', 'com.sysabex.resourcemodule',
  'com.sysabex.audioplayerview', 'com.obsalio.nmfcm', 'admost.sdk'] as LinkedHashSet).each { writeR(it, null) }
libraryR.each { pkg, rTxt ->
    def wanted = [:]
    rTxt.eachLine { l -> def p = l.split(' '); if (p.length > 2) wanted.get(p[1], []) << p[2] }
    writeR(pkg, wanted)
}

// 3. sources
def excluded = new File(base, 'excluded-sources.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def src = new File(base, 'src/main/java')
def included = new File(project.build.sourceDirectory)
included.deleteDir(); included.mkdirs()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (!excluded.contains(rel)) {
        def to = new File(included, rel)
        to.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), to.toPath())
    }
}
project.addCompileSourceRoot(rDir.path)
def stubs = new File(base, 'stubs')
if (stubs.exists()) project.addCompileSourceRoot(stubs.path)

// 4. Robolectric
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${assets.path}
android_resource_apk=${new File(target, 'resources.ap_').path}
android_custom_package=com.sysabex.gollercepte1903
"""
