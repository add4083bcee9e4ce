/*
 * Holds the platform's default FileSystemView as a shared test fixture.
 */
package test;

import javax.swing.filechooser.FileSystemView;

import junit.framework.TestCase;

public class IconFetchTest extends TestCase {

	FileSystemView view = FileSystemView.getFileSystemView();

}
