/*
 * Registers a release extension and, after the build script is evaluated, generates
 * SdkVersion.java holding the version, the latest commit's short hash and the branch name.
 * Settings come through PropertyFinder, git details come from running the git command line, and
 * one write replaces the file.
 */
package org.bradetra.test.lib

import org.gradle.api.Plugin
import org.gradle.api.Project

class ReleasePlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        // Build scripts configure this object through a block named release, and the same instance
        // reaches updateVersion later.
        ReleaseExtension extension = project.extensions.create('release', ReleaseExtension)
        // Deferred until the build script has run, so the release block's values are set before
        // they are read.
        project.afterEvaluate {
            updateVersion(project, extension)
        }
    }

    /**
     * Writes SdkVersion.java with the version, last commit and branch into the configured class path.
     */
    void updateVersion(final Project project, final ReleaseExtension extension) {
        PropertyFinder propertyFinder = new PropertyFinder(project, extension)
        def versionFileDir = propertyFinder.classPath
        def commit = getGitCommit()
        def branch = getGitBranch()
        StringBuilder content = new StringBuilder()
        content.append("package ").append(propertyFinder.packageName).append(";\n")
        content.append("\n")
                .append("public class SdkVersion {\n")
                .append("\n")
                .append("\tprivate static final String SDK_VERSION = \"")
                .append(propertyFinder.version)
                .append("\";\n")
                .append("\n")
                .append("\tprivate static final String LAST_COMMIT_ID = \"")
                .append(commit)
                .append("\";\n")
                .append("\n")
                .append("\tprivate static final String COMMIT_BRANCH = \"")
                .append(branch)
                .append("\";\n")
                .append("\n")
                .append("\t/**\n")
                .append("\t * Get version\n")
                .append("\t */\n")
                .append("\tpublic static String getVersion() {\n")
                .append("\t\treturn SDK_VERSION;\n")
                .append("\t}\n")
                .append("\n")
                .append("\n")
                .append("\t/**\n")
                .append("\t * Get last commitId\n")
                .append("\t */\n")
                .append("\tpublic static String getLastCommitId() {\n")
                .append("\t\treturn LAST_COMMIT_ID;\n")
                .append("\t}\n")
                .append("\n")
                .append("\n")
                .append("\t/**\n")
                .append("\t * Get last commitId\n")
                .append("\t */\n")
                .append("\tpublic static String getCommitBranch() {\n")
                .append("\t\treturn COMMIT_BRANCH;\n")
                .append("\t}\n")
                .append("\n")
                .append("}")
        createVersionClass(versionFileDir, content.toString())
    }

    def getGitCommit(){
        // Resolved against the process working directory rather than the project directory, so the
        // result depends on where Gradle was started.
        def gitDir = new File('./.git')
        if(!gitDir.isDirectory()) {
            // Outside a git checkout, both git methods return this marker without running git.
            return "non-git-build"
        }
        // %h prints the abbreviated hash, and -1 limits output to the newest commit.
        def cmd = "git log --pretty=format:%h -1"
        def gitCommit = cmd.execute().text.trim()
        // Groovy assertions are always on, so empty output stops the build here.
        assert !gitCommit.isEmpty()
        println("commit: ${gitCommit}")
        return gitCommit
    }

    def getGitBranch(){
        def gitDir = new File('./.git')
        if(!gitDir.isDirectory()) {
            return "non-git-build"
        }
        // rev-parse prints the checked-out branch's short name, or HEAD when detached.
        def cmd = "git rev-parse --abbrev-ref HEAD"
        def branch = cmd.execute().text.trim()
        println("branch: ${branch}")
        return branch
    }

    void createVersionClass(String path, String content){
        println("===createVersionClass path: ${path}")
        File file = new File(path, "SdkVersion.java")
        // The classPath value is the target directory, which must already exist because
        // createNewFile makes no parent folders.
        if (!file.exists()) {
            file.createNewFile()
        }
        // Replaces any previous content, so the class is regenerated on every configuration.
        file.write content,"UTF-8"
    }
}
