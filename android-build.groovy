// android-build.groovy - run by gmavenplus:execute in generate-sources, i.e. after Maven has resolved
// the test-scope dependency graph. Does what AGP does for a unit-test build (no dexing, no packaging):
//  1. unpacks every <type>aar</type> dependency to target/aars/<g>-<a>-<v>/ (+ aapt-v1 fix-ups of res/)
//  2. puts classes.jar (+ libs/*.jar) of each AAR on the compile/test class paths, with the AAR's scope
//  3. runs Debian's aapt (v1) once over app res + all AAR res -> app R.java, R.txt, resources apk (-F);
//     then writes R.java for every library package from the library's own R.txt with the app's ids
//  4. writes com/android/tools/test_config.properties for Robolectric's DefaultManifestFactory
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.plugin.MojoExecutionException

def props = project.properties
def basedir = project.basedir
def target = new File(project.build.directory); target.mkdirs()
new File(target, 'tmp').mkdirs()                          // java.io.tmpdir of the test JVM (see surefire argLine)
def appPkg = props['android.package']
def scriptFile = new File(basedir, 'android-build.groovy')

def unzip = { File zip, File dest ->
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      def f = new File(dest, e.name)
      if (!f.canonicalPath.startsWith(dest.canonicalPath)) return
      if (e.directory) { f.mkdirs(); return }
      f.parentFile.mkdirs()
      zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
    }
  }
}
// aapt v1 cannot read some aapt2-era constructs: rewrite them (on copies, never in src/)
def fixValuesXml = { File f ->
  def t = f.getText('UTF-8'), o = t
  t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')        // <id name="x"/> is aapt2-only
  t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
  // <attr name="android:foo" format="..."/> in a declare-styleable = "already defined" for aapt v1
  t = t.replaceAll(/<attr\b([^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]+"[^>]*)>/, '<attr$1$2>')
  t = t.replaceAll(/<attr\b([^>]*?\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"([^>]*)>/, '<attr$1$2>')
  if (t != o) f.setText(t, 'UTF-8')
}
def fixOtherXml = { File f ->   // aapt v1 rejects forward references "@id/x" to an id created later by "@+id/x"
  def t = f.getText('UTF-8'), o = t
  t = t.replaceAll(/"@id\//, '"@+id/')
  if (t != o) f.setText(t, 'UTF-8')
}
def normalizeRes = { File res ->
  if (res.isDirectory()) res.eachFileRecurse { f ->
    if (f.isFile() && f.name.endsWith('.xml')) {
      if (f.parentFile.name.startsWith('values')) fixValuesXml(f) else fixOtherXml(f)
    }
  }
}
def newestIn = { List<File> files -> long n = 0
  files.each { f -> if (f.isDirectory()) f.eachFileRecurse { n = Math.max(n, it.lastModified()) } else if (f.exists()) n = Math.max(n, f.lastModified()) }
  n }

// ---- 1 + 2: AARs -----------------------------------------------------------------------------------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def all = new LinkedHashSet(project.artifacts)          // TEST resolution scope => every artifact
def resDirs = [], assetDirs = [], libs = [:]            // libs: package -> [R.txt or null, ...]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
  def stamp = new File(dir, '.unpacked')
  if (!stamp.exists() || stamp.lastModified() < Math.max(a.file.lastModified(), scriptFile.lastModified())) {
    dir.deleteDir(); unzip(a.file, dir); normalizeRes(new File(dir, 'res')); stamp.text = a.file.path
  }
  def jars = [new File(dir, 'classes.jar')] + ((new File(dir, 'libs').listFiles() ?: []) as List).findAll { it.name.endsWith('.jar') }.sort()
  jars.findAll { it.exists() }.eachWithIndex { jar, i ->
    def art = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar', i == 0 ? 'aar-classes' : "aar-lib${i}", jarHandler)
    art.file = jar
    all << art
  }
  if (a.scope in ['compile', 'runtime', 'provided']) {   // test-only AARs (androidx.test:monitor...) are not part of the app
    def res = new File(dir, 'res'); if (res.list()?.length) resDirs << res
    def assets = new File(dir, 'assets'); if (assets.list()?.length) assetDirs << assets
    def m = new File(dir, 'AndroidManifest.xml')
    def pkg = m.exists() ? (m.text =~ /package\s*=\s*"([^"]+)"/) : null
    // Play Core's R class is in the first commit (src/main/java/com/google/android/play/core/client)
    if (pkg?.find() && pkg.group(1) != appPkg && pkg.group(1) != 'com.google.android.play.core.client') {
      def rtxt = new File(dir, 'R.txt')                  // no R.txt (e.g. play:core 1.9.0) => full R
      libs.computeIfAbsent(pkg.group(1)) { [] } << (rtxt.exists() ? rtxt : null)
    }
  }
}
project.setResolvedArtifacts(all)   // kotlin/javac/surefire re-filter this set by their own scope

// ---- 3: aapt ---------------------------------------------------------------------------------------
def srcManifest = new File(basedir, 'src/main/AndroidManifest.xml')
def appResSrc = new File(basedir, 'src/main/res'), appAssets = new File(basedir, 'src/main/assets')
def genDir = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'resources.ap_')
def manifest = new File(target, 'AndroidManifest.xml')   // "merged" manifest = app manifest + <uses-sdk>
def appRes = new File(target, 'app-res')                 // normalized copy of src/main/res
def symDir = new File(target, 'aapt-symbols')
if (!apk.exists() || apk.lastModified() < newestIn([srcManifest, appResSrc, appAssets, new File(basedir, 'pom.xml'), scriptFile])) {
  [genDir, appRes, symDir].each { it.deleteDir(); it.mkdirs() }; apk.delete()
  // library manifests are NOT merged: their <provider>s (androidx.startup, WorkManager, Picasso...) don't exist
  def mtext = srcManifest.getText('UTF-8')
  if (!(mtext =~ /<uses-sdk/)) mtext = mtext.replaceFirst(/(<manifest\b[^>]*>)/,
      '$1\n    <uses-sdk android:minSdkVersion="' + props['android.minSdk'] + '" android:targetSdkVersion="' + props['android.targetSdk'] + '" />')
  manifest.setText(mtext, 'UTF-8')
  if (appResSrc.isDirectory()) appResSrc.eachFileRecurse { f ->
    if (f.isFile()) { def c = new File(appRes, appResSrc.toPath().relativize(f.toPath()).toString()); c.parentFile.mkdirs(); c.bytes = f.bytes }
  }
  normalizeRes(appRes)

  def cmd = [props['android.aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
             '-M', manifest.path, '-I', props['android.frameworkRes'],
             '-J', genDir.path, '--output-text-symbols', symDir.path, '-F', apk.path]
  ([appRes] + resDirs).each { cmd += ['-S', it.path] }                              // first -S wins on duplicates
  ([appAssets].findAll { it.isDirectory() } + assetDirs).each { cmd += ['-A', it.path] }
  new File(target, 'aapt-command.txt').text = cmd.join(' ') + '\n'
  def proc = new ProcessBuilder(cmd as String[]).redirectErrorStream(true).start()
  def output = proc.inputStream.text
  if (proc.waitFor() != 0) throw new MojoExecutionException("aapt failed:\n" + output)
  if (output.trim()) println(output.readLines().take(40).join('\n'))

  // library R classes: the library's own symbols (its R.txt), with the final ids of the app table
  def appSymbols = [:]                                   // "type name" -> R.txt line
  new File(symDir, 'R.txt').eachLine { l -> def p = l.split(' ', 4); if (p.length == 4) appSymbols[p[1] + ' ' + p[2]] = p }
  def stale = []
  libs.each { pkg, rtxts ->
    def wanted = new LinkedHashSet()
    rtxts.each { rtxt -> wanted.addAll(rtxt == null ? appSymbols.keySet()
        : rtxt.readLines().collect { l -> def p = l.split(' ', 4); p.length == 4 ? p[1] + ' ' + p[2] : null }.findAll { it }) }
    if (!wanted) return                                  // library without resources: no R class needed
    def byType = new TreeMap<String, List>()
    def missing = wanted.findAll { !appSymbols[it] }
    if (missing) stale << "${pkg}:${missing.size()}"   // symbols of older dependency versions (as with AGP: gone)
    wanted.each { k -> def p = appSymbols[k]; if (p) byType.computeIfAbsent(p[1]) { [] } << p }
    def sb = new StringBuilder("/* generated by android-build.groovy */\npackage ${pkg};\n\npublic final class R {\n  private R() {}\n")
    byType.each { type, entries ->
      sb << "  public static final class ${type} {\n    private ${type}() {}\n"
      entries.each { p -> sb << "    public static final ${p[0]} ${p[2]} = ${p[3]};\n" }
      sb << "  }\n"
    }
    sb << "}\n"
    def out = new File(genDir, pkg.replace('.', '/') + '/R.java'); out.parentFile.mkdirs(); out.setText(sb.toString(), 'UTF-8')
  }
  if (stale) println("[android-build] library R.txt symbols absent from the merged table (skipped): ${stale.join(', ')}")
}
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(basedir, 'src/main/kotlin').path)
project.addCompileSourceRoot(new File(basedir, 'stubs/java').path)        // stand-ins for SDKs that can't be had
project.addTestCompileSourceRoot(new File(basedir, 'stubs/server').path)  // the stand-in skins server, started by tests
project.addTestCompileSourceRoot(new File(basedir, 'src/test/kotlin').path)

// ---- 4: Robolectric "build system API" config (robolectric 4.18.1 reads exactly these 3 keys) ------
def cfg = new File(target, 'robolectric-config/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.setText("android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\nandroid_custom_package=${appPkg}\n", 'UTF-8')
