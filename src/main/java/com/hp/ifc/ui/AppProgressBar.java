/*
 * Composite that stacks optional minimum, caption and maximum labels above a smooth SWT progress
 * bar. It can also append an estimated time remaining to the caption. reset records the start time
 * and returns the bar to its minimum. Each setValue clamps the value to the range, and then
 * computeTimeEstimate extrapolates the time left from the elapsed time and the fraction done.
 * Before adding a new suffix, it strips the old one from the caption. formatDuration turns
 * milliseconds into at most two units, such as "2 hours 5 minutes".
 */
package com.hp.ifc.ui;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * AppProgressBar class.
 */
public class AppProgressBar extends Composite
{
    
/**
 * The same marker text is used to append the estimate and later to find and remove it, so both
 * uses must match.
 */
private final String STR_TIMELEFT = "time left:";
private Label leftLabel = null;
private Label progressLabel = null;
private Label rightLabel = null;

private ProgressBar progress;
/**
 * Milliseconds since the epoch, set by reset; estimates measure elapsed time from it, so reset
 * should run before the first setValue.
 */
private long startTime = -1;
private boolean showTimeEstimate = false;
/**
 * Last computed estimate in milliseconds; it is kept when a step gives no usable fraction.
 */
private long estimatedTimeLeft = 0;

public AppProgressBar(Composite parent, String label)
{
    this(parent, label, null, null);
}
public AppProgressBar(Composite parent, String label, String minValue, String maxValue)
{
    this(parent,label,minValue,maxValue,0);
}
public AppProgressBar(Composite parent, String label, int topSpace)
{
    this(parent, label, null, null, topSpace);
}
public AppProgressBar(Composite parent, String label, String minValue, String maxValue, int topSpace)
{
    this(parent, label, minValue, maxValue, topSpace, 40);
}
public AppProgressBar(Composite parent, String label, String minValue, String maxValue, int topSpace, int valueWidth)
{
    super(parent, SWT.NONE);
    
    FormLayout layout = new FormLayout();
    setLayout(layout);
    
    progress = new ProgressBar(this, SWT.SMOOTH);

    // Each label is created only for a non-null string, so the setters and layout below must allow
    // missing labels.
    if (label!=null || minValue != null || maxValue != null)
    {
        if (minValue != null)
            leftLabel = createLabel(minValue, SWT.LEFT);
        if (label != null)
            progressLabel = createLabel(label, SWT.LEFT);
        if (maxValue != null)
            rightLabel = createLabel(maxValue, SWT.RIGHT);
    }

    // layout the labels
    FormData fd;
    if (leftLabel != null)
    {
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,0);
        leftLabel.setLayoutData(fd);
    }

    if (progressLabel != null)
    {
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        // Centres the caption: its left edge sits at 50% of the width, shifted left by half its
        // packed width.
        fd.left = new FormAttachment(50,-progressLabel.computeSize(-1,-1).x/2);
        progressLabel.setLayoutData(fd);
    }

    if (rightLabel != null)
    {
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.right = new FormAttachment(100, 0);
        rightLabel.setLayoutData(fd);
    }

    // layout progress bar
    fd = new FormData();
    // The bar sits 3 pixels below the caption label, under the min and max labels that share the
    // top row.
    fd.top = new FormAttachment(progressLabel, 3);
    fd.left = new FormAttachment(0,0);
    fd.right = new FormAttachment(100, 0);
    progress.setLayoutData(fd);
}

private Label createLabel(String text, int align)
{
    Label label = new Label(this, align);
    label.setText(text);
    label.pack();
    return label;
}

public void reset(boolean showTimeEstimate)
{
    progress.setSelection(progress.getMinimum());
    startTime = (new Date()).getTime();
    removeTimeEstimate();
    if (showTimeEstimate)
    {
        setTimeEstimateVisible(true);
    }
}

public void setTimeEstimateVisible(boolean visible)
{
    showTimeEstimate = visible;
}

public boolean isTimeEstimateVisible()
{
    return showTimeEstimate;
}

public void setValue(int value)
{
    // Adjust the progress for limits
    if (value<progress.getMinimum())
        value = progress.getMinimum();
    else if (value>progress.getMaximum())
        value = progress.getMaximum();

    // The estimate runs before setSelection, so computeTimeEstimate can compare the new value with
    // the old selection.
    computeTimeEstimate(value);                       

    progress.setSelection(value);
}

public int getValue()
{
    return progress.getSelection();
}

public void setMinimum(int min)
{
    progress.setMinimum(min);
}

public int getMinimum()
{
    return progress.getMinimum();
}

public void setMaximum(int max)
{
    progress.setMaximum(max);
}

public int getMaximum()
{
    return progress.getMaximum();
}

public void setMinimumText(String text)
{
    if (leftLabel != null)
        leftLabel.setText(text);
}
public void setMaximumText(String text)
{
    if (rightLabel != null)
        rightLabel.setText(text);
}

public void setText(String text)
{
    // Only works when the bar was built with a label; clear checks for this, but callers of
    // setText must do so themselves.
    progressLabel.setText(text);
}

public 	String getText()
{
    return progressLabel.getText();
}

private void removeTimeEstimate()
{
    if (progressLabel == null) return;
    String text = progressLabel.getText();
    // Finds the last "(time left:" so that parentheses earlier in the caption survive.
    int i = text.lastIndexOf("("+STR_TIMELEFT);
    if (i==-1) return;
    // i-1 also drops the space that computeTimeEstimate puts before the parenthesis.
    progressLabel.setText(text.substring(0, i-1));
}
private void computeTimeEstimate(int newValue)
{
    // An unchanged value leaves both the caption and estimatedTimeLeft as they were.
    if (progress.getSelection() == newValue) return;
    removeTimeEstimate();
    double part = 0;
    if (newValue<progress.getMaximum())
    {
        // With a range of zero, part stays 0 and the previous estimate is kept.
        long divisor = progress.getMaximum()-progress.getMinimum();
        if (divisor>0)
            part = (double)(newValue-progress.getMinimum())/(double)divisor;
        long currentTime = (new Date()).getTime();	
        // Example: min 0, max 100, new value 25, 10000 ms elapsed. part is 0.25, so the estimate
        // is 10000*0.75/0.25 = 30000 ms, which is shown as "30 seconds".
        if (part > 0)
        {
            // estimated time: (currentTime-startTime)*(1-percentage)/percentage
            estimatedTimeLeft = (long)((currentTime-startTime)*(1-part)/(double)part); // milisec
        }
    }
    else
    {
        // Reaching or passing the maximum means nothing is left.
        estimatedTimeLeft = 0;
    }
    // The old suffix is always removed above, but a new one is added only while the estimate is
    // visible.
    if (progressLabel != null && showTimeEstimate)
    {
        progressLabel.setText(
            progressLabel.getText()+
            " ("+STR_TIMELEFT+" "+formatDuration(estimatedTimeLeft)+")"
            );
    }
}

public long getEstimatedTimeLeft( )
{
    return estimatedTimeLeft;
}

public void clear()
{
    setMinimumText("");
    setMaximumText("");
    if (progressLabel != null)
        setText("");
    // false turns off the estimate display only if reset's argument does that; here it just skips
    // re-enabling it.
    reset(false);
}

private String formatDuration (long miliseconds)
{
    String theTime = "";

    // The comparisons are strict, so exactly 60000 ms is shown as "60 seconds", not "1 minute".
    if (miliseconds > 24*60*60*1000)	// more than a day
    {
        int days = (int)(miliseconds/(24*60*60*1000));
        theTime += days + " day";
        if (days != 1)
            theTime += "s";
        miliseconds -= days*24*60*60*1000;
        // add hours
        int hours = (int)(miliseconds/(60*60*1000));
        if (hours > 0)
        {
            theTime += " "+hours+" hour";
            if (hours != 1)
                theTime += "s";
        }
    }
    else if (miliseconds > 60*60*1000)	// more than an hour
    {
        int hours = (int)(miliseconds/(60*60*1000));
        theTime += hours + " hour";
        if (hours != 1)
            theTime += "s";
        // Example: 3700000 ms gives 1 hour; the 100000 ms left gives 1 minute, so the result is "1
        // hour 1 minute".
        miliseconds -= hours*60*60*1000;
        // add minutes
        int minutes = (int)(miliseconds/(60*1000));
        if (minutes > 0)
        {
            theTime += " "+minutes+" minute";
            if (minutes != 1)
                theTime += "s";
        }
    }
    else if (miliseconds > 60*1000) // more than a minute
    {
        int minutes = (int)(miliseconds/(60*1000));
        theTime += minutes + " minute";
        if (minutes != 1)
            theTime += "s";
        miliseconds -= minutes*60*1000;
        // add seconds
        int seconds = (int)(miliseconds/1000);
        if (seconds > 0)
        {
            theTime += " "+seconds+" second";
            if (seconds != 1)
                theTime += "s";
        }
    }
    else	// just seconds
    {
        // Less than a second is shown as "0 seconds".
        int seconds = (int)(miliseconds/1000);
        theTime += seconds + " second";
        if (seconds != 1)
            theTime += "s";
    }

    return theTime;
}

}
