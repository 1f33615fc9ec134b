/*
 * Starts the MIDlet: startApp makes a MainCanvas, shows it, records it in CD and runs it on its
 * own thread. The static fields share state with other classes, such as F, where TextFields adds
 * its fields, and LC, where commandAction leaves each pressed command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener {
	public static FW fw;
	public static List L;
	public static Form F;
	public static Displayable CD;
	public static Command LC;

	public void startApp() {
		fw = this;
		MainCanvas.instance = new MainCanvas();
		Display.getDisplay(this).setCurrent(MainCanvas.instance);
		CD = MainCanvas.instance;
		new Thread(MainCanvas.instance).start();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	// MainCanvas polls LC and clears it once the command is handled.
	public void commandAction(Command c, Displayable d) {
		LC = c;
	}
}
