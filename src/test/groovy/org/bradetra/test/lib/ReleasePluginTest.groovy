/*
 * Tests the release plugin end to end by writing a build.gradle into a temporary folder and
 * running the real gradle and git commands there as external processes. The build script puts
 * target/classes on the buildscript classpath. Each test writes the build first, then runs gradle,
 * and checks the console output or the generated SdkVersion.java.
 */
package org.bradetra.test.lib

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Runs the real gradle in a temporary consumer project that applies the compiled plugin.
 */
class ReleasePluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private File writeBuild(String extra = '') {
        File dir = folder.root
        // Backslashes become forward slashes so that Windows paths are not read as escape
        // sequences inside the quoted strings of build.gradle.
        def plugin = new File('target/classes').absolutePath.replace('\\', '/')
        new File(dir, 'build.gradle').text = """
buildscript { dependencies { classpath files('${plugin}') } }
apply plugin: 'org.bradetra.release'
release {
    publishVersion = '1.2.3'
    classPath = '${dir.path.replace('\\', '/')}'
    packageName = 'demo'
}
${extra}
"""
        // Returns only a handle to the file the plugin should generate in the project root;
        // nothing is created here.
        new File(dir, 'SdkVersion.java')
    }

    private String run(String... command) {
        def process = new ProcessBuilder(command).directory(folder.root).redirectErrorStream(true).start()
        // Reading all merged output before waitFor keeps the child from blocking on a full pipe,
        // and that output becomes the assert message on a nonzero exit.
        def output = process.text
        assert process.waitFor() == 0: output
        output.trim()
    }

    private String gradle(String... args) {
        // Because of -q, the returned text is mostly what the build script itself prints.
        run((['gradle', '--offline', '--no-daemon', '-q'] + args.toList()) as String[])
    }

    @Test
    void pluginIdGivesTheReleaseBlock() {
        writeBuild("println 'loaded ' + plugins.hasPlugin(org.bradetra.test.lib.ReleasePlugin) + ' ' + release.packageName")
        assert gradle().contains('loaded true demo')
    }

    @Test
    void writesSdkVersionWithCommitAndBranchThatCompiles() {
        run('git', 'init', '-q')
        run('git', '-c', 'user.name=t', '-c', 'user.email=t@t', 'commit', '-q', '--allow-empty', '-m', 'one')
        run('git', 'tag', 'v1')
        File source = writeBuild("""
apply plugin: 'application'
sourceSets.main.java.srcDirs = ['.']
mainClassName = 'demo.Main'
""")
        // The stale content shows that the plugin overwrites an existing file rather than skipping
        // it.
        source.text = 'stale'
        new File(folder.root, 'Main.java').text = 'package demo; public class Main { public static void main(String[] a) {' +
                ' System.out.println("got " + SdkVersion.getVersion() + " " + SdkVersion.getLastCommitId() + " " + SdkVersion.getCommitBranch()); } }'
        def output = gradle('run')
        def hash = run('git', 'rev-parse', '--short', 'HEAD')
        def branch = run('git', 'rev-parse', '--abbrev-ref', 'HEAD')
        assert output.contains("got 1.2.3 ${hash} ${branch}")
        assert source.text.startsWith('package demo;')
    }

    @Test
    void projectPropertiesWinOverTheReleaseBlock() {
        File source = writeBuild()
        // Both gradle.properties and -P set project properties, and the asserts expect them to
        // override the release block's values.
        new File(folder.root, 'gradle.properties').text = 'packageName=fromfile\n'
        gradle('-PpublishVersion=9.9')
        assert source.text.contains('package fromfile;')
        assert source.text.contains('SDK_VERSION = "9.9"')
    }

    @Test
    void outsideGitCommitAndBranchAreMarked() {
        File source = writeBuild()
        // No git init runs here, so the plugin is expected to write its non-git marker.
        gradle()
        assert source.text.contains('LAST_COMMIT_ID = "non-git-build"')
        assert source.text.contains('COMMIT_BRANCH = "non-git-build"')
    }
}
