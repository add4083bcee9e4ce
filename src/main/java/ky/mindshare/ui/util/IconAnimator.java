package ky.mindshare.ui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public class IconAnimator implements ActionListener {
	private final ImageIcon[] frames;
	private final JLabel container;
	private int nextFrame=0;
	private int millsPerFrame;
	private final Thread thread = new Thread();
	
	public static final String NORMAL_LOOP="Normal looping mode";
	public static final String FORWARD_REVERSE_LOOP="Backwards then forwards loopmode";
	private String loopMode=NORMAL_LOOP;
		private Timer timer=null;
	
	public static ImageIcon[] loadIconSet(File dir,String startsWith,String withExtension)  {
		// Returns null when dir is not a directory or either filter string is null. An empty slot
		// is left null if a file's URL cannot be formed.
		if(dir.isDirectory() && startsWith != null && withExtension != null) {
			File[] files=dir.listFiles(new AnimationSetFilter(startsWith,withExtension));
			// Frames play in name order, ignoring case, so "walk10" sorts before "walk2".
			Arrays.sort(files, new FileNameComparator());
			ImageIcon[] anim=new ImageIcon[files.length];
			for(int i=0;i<files.length;i++) {
				try {
					anim[i]=new ImageIcon(files[i].toURL());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			return anim;
		}
		return null;
	}
	
	public IconAnimator(ImageIcon[] icons, JLabel c) {
		frames = icons;
		container=c;
		// millsPerFrame is still 0 here; setFramesPerSecond below sets the real delay.
		timer=new Timer(millsPerFrame,this);
		// A zero initial delay makes start() show a frame at once.
		timer.setInitialDelay(0);
		setFramesPerSecond(15);
	}
	private void animate() {
		container.setIcon(frames[nextFrame()]);
	}
	public void reset() {
		stop();
		// nextFrame() increments before use, so this makes reset show frame 0.
		nextFrame=-1;
		animate();
	}
	public void start() {
		timer.restart();
	}
	public void stop() { timer.stop(); }
	
	public void setFramesPerSecond(int fps) {
		 // Integer division: 15 fps gives 66 ms per frame. An fps of 0 throws ArithmeticException,
		 // and above 1000 gives a 0 ms delay.
		 millsPerFrame=1000/fps; 
		 timer.setDelay(millsPerFrame);
	}
	/**
	 * Calculate the next frame based on the loop mode
	 */
	private int nextFrame() {
		nextFrame++;
		//if its normal looping 
		if(loopMode == NORMAL_LOOP){
			//if we are at the end of the frames
			if(nextFrame>=frames.length) { 
				nextFrame=0;
			}
			return nextFrame;
		} else { //looping the other way
			if(nextFrame>=frames.length) { 
				// In forward-reverse mode the counter runs negative and the absolute value is
				// returned. With 4 frames the sequence is 1,2,3,2,1,0,1,2,3 and so on.
				nextFrame=(-frames.length)+1;
			} 
			if(nextFrame<0) {
				return -nextFrame;
			} else {
				return nextFrame;
			}
		}
	}
	public void actionPerformed(ActionEvent event) {
		animate(); 
	}
	
	protected static class FileNameComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return ((File)o1).getName().compareToIgnoreCase(((File)o2).getName());
		}
	}
	
	protected static class AnimationSetFilter implements FilenameFilter {
		protected String startsWith;
		protected String endsWith;
		public AnimationSetFilter(String startsWith, String endsWith) {
			this.startsWith=startsWith;
			this.endsWith=endsWith;
		}

		public boolean accept(File dir, String name) { 
			if(name.startsWith(startsWith) && name.endsWith(endsWith))
				return true;
			else
				return false;
		} 
	}
}
