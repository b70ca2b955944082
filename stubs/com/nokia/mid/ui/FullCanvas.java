// Stand-in for the Nokia UI API's FullCanvas, which no Maven registry serves: a Canvas that turns
// full-screen mode on when it is made. GameCanvas calls only Canvas members.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
	setFullScreenMode(true);
    }
}
