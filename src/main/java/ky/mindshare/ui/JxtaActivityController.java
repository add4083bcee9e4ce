package ky.mindshare.ui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import ky.mindshare.ui.util.IconAnimator;
import ky.mindshare.ui.util.SwixMLFileLoader;

import org.swixml.SwingEngine;

/**
 * This is just a quick hack PoC for concurrent animation thread.
 *
 */
public class JxtaActivityController {
    
    JLabel activityLabel;
   
    IconAnimator animator;
    ImageIcon restIcon;
    
    //Used to track how many times we've been activated
    //If we're only activated once then we should decactivate
    //when we encounter the first call to deactivate.
    private int activationCount = 0;
    
    public JxtaActivityController(SwingEngine swix){
        activityLabel = (JLabel) swix.getIdMap().get("jxtaActivityLabel");
        // Eight frames are used. At the 12 frames per second set below, one pass through the array
        // takes 8/12 ≈ 0.67 s if each frame is shown once per pass.
        ImageIcon[] iconArray = new ImageIcon[8];
        iconArray[0] = SwixMLFileLoader.getIcon(swix,"network_busy 000.png");
        iconArray[1] = SwixMLFileLoader.getIcon(swix,"network_busy 001.png");
        iconArray[2] = SwixMLFileLoader.getIcon(swix,"network_busy 002.png");
        iconArray[3] = SwixMLFileLoader.getIcon(swix,"network_busy 003.png");
        iconArray[4] = SwixMLFileLoader.getIcon(swix,"network_busy 004.png");
        iconArray[5] = SwixMLFileLoader.getIcon(swix,"network_busy 005.png");
        iconArray[6] = SwixMLFileLoader.getIcon(swix,"network_busy 006.png");
        iconArray[7] = SwixMLFileLoader.getIcon(swix,"network_busy 007.png");
        
        restIcon = SwixMLFileLoader.getIcon(swix,"network_idle.png");
        activityLabel.setIcon(restIcon);
        
        animator = new IconAnimator(iconArray,activityLabel);
        
        animator.setFramesPerSecond(12);
    }
    
    /**
     * Each start should be matched by one stop. Overlapping activity keeps the animation running
     * until the last stop.
     */
    public void start(){
        activationCount++;
        animator.start();
    }
    
    public void stop(){
        activationCount--;
        // The idle icon returns only when the count drops to zero. For example, start, start, stop
        // keeps it animating.
        if(activationCount <= 0){
            animator.reset();
            activityLabel.setIcon(restIcon);
        }
    }
}
