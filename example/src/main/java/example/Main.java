/*
 * Prints the results of SdkVersion's getVersion, getLastCommitId and getCommitBranch, separated by
 * single spaces, on one line of standard output.
 */
package example;

public class Main {
    public static void main(String[] args) {
        System.out.println(SdkVersion.getVersion() + " " + SdkVersion.getLastCommitId() + " " + SdkVersion.getCommitBranch());
    }
}
