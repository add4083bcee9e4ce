/*
 * Declares a public class in the jxta package that has no members.
 */
package ky.mindshare.net.jxta;

public class PipeUtil {

}
