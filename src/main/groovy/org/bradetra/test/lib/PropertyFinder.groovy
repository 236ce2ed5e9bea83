/*
 * Resolves release settings by preferring a Gradle project property of the same name and falling
 * back to the value set on ReleaseExtension.
 */
package org.bradetra.test.lib

import org.gradle.api.Project

/**
 * A helper class to find property value
 */
class PropertyFinder{
    private final Project project
    private final ReleaseExtension extension

    PropertyFinder(Project project, ReleaseExtension extension) {
        this.extension = extension
        this.project = project
    }

    def getVersion(){
        getString(project, 'publishVersion', extension.publishVersion)
    }

    def getClassPath(){
        getString(project, 'classPath', extension.classPath)
    }

    def getPackageName(){
        getString(project, 'packageName', extension.packageName)
    }

    private String getString(final Project project, final String propertyName, final String defaultValue) {
        // hasProperty sees -P flags and gradle.properties, so -PpublishVersion=2.0 wins over a
        // publishVersion set in the release block.
        project.hasProperty(propertyName) ? project.getProperty(propertyName) : defaultValue
    }

    private boolean getBoolean(final Project project, final String propertyName, final boolean defaultValue) {
        // parseBoolean yields true only for true in any letter case, so yes or 1 give false.
        project.hasProperty(propertyName) ? Boolean.parseBoolean(project.getProperty(propertyName)) : defaultValue
    }
}
