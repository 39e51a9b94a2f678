// Android build steps that Maven has no plugin for, run at generate-sources (see pom.xml):
// unpacks the AARs (classes onto the class paths, resources for aapt), runs Debian's aapt for
// R.java and the resource apk that Robolectric reads, and remaps the kotlin-android-extensions
// compiler plugin (built for the embeddable compiler) to the plain compiler kotlin-maven-plugin runs.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def generated = new File(target, 'generated-sources/r')

def unpack = { InputStream jar ->
    def zip = new ZipInputStream(jar)
    for (def e = zip.nextEntry; e != null; e = zip.nextEntry) {
        if (e.directory || !e.name.endsWith('.class')) continue
        def out = new File(classes, e.name)
        out.parentFile.mkdirs()
        out.bytes = zip.readAllBytes()
    }
}

def resDirs = [], packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def res = new File(target, "aar/${aar.artifactId}/res")
    new ZipFile(aar.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.directory) return
            if (e.name == 'classes.jar' || e.name ==~ /libs\/.*\.jar/) {
                unpack(zip.getInputStream(e))
            } else if (e.name == 'AndroidManifest.xml') {
                packages << (zip.getInputStream(e).getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
            } else if (e.name.startsWith('res/')) {
                def out = new File(res.parentFile, e.name)
                out.parentFile.mkdirs()
                def bytes = zip.getInputStream(e).bytes
                // aapt v1 knows <item type="id" name="x"/> only, not the newer <id name="x"/>.
                out.bytes = e.name.endsWith('.xml') ?
                        new String(bytes, 'UTF-8').replaceAll(/<id name=/, '<item type="id" name=').getBytes('UTF-8') : bytes
            }
        }
    }
    if (res.directory) resDirs << res
}

generated.mkdirs()
def main = new File(project.basedir, 'src/main')
def apk = new File(target, 'app.ap_')
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$main/AndroidManifest.xml",
            '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$main/res"]
resDirs.each { aapt += ['-S', it.path] }
aapt += ['-A', "$main/assets", '--extra-packages', packages.unique().join(':'), '-J', generated.path, '-F', apk.path]
def proc = aapt.execute()
proc.consumeProcessOutput(System.out, System.err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: ${aapt.join(' ')}")

def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_resource_apk=${apk.absolutePath}\n"

project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

def extensions = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }.file
def remapper = new Remapper() {
    String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
}
new JarOutputStream(new File(target, 'kotlin-android-extensions.jar').newOutputStream()).withCloseable { out ->
    new JarFile(extensions).withCloseable { jar ->
        jar.entries().each { e ->
            if (e.directory) return
            def bytes = jar.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                def writer = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                bytes = writer.toByteArray()
            }
            out.putNextEntry(new ZipEntry(e.name))
            out.write(bytes)
            out.closeEntry()
        }
    }
}
