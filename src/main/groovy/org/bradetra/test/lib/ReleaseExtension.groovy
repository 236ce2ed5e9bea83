/*
 * Fallback settings from the build's release block, read by PropertyFinder.
 */
package org.bradetra.test.lib

/**
 * publish version
 */
class ReleaseExtension {

     String publishVersion
     String classPath
     String packageName
}
