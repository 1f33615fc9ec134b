import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's Headless host and does the host's part: commands go to
// FW.fw.commandAction, as a pressed soft key does.
public class MainCanvasTest {
	@Before
	public void start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "FW"});
		waitFor(() -> FW.L != null && current() == FW.L && FW.L.size() == 2);
	}

	// Every loop of MainCanvas sleeps, so an interrupt ends the MIDlet's thread before the next start.
	@After
	public void stop() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals("MainCanvas"))
					t.interrupt();
	}

	static Displayable current() {
		return Display.getDisplay(FW.fw).getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void press(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (((Command) c).getLabel().equals(label)) {
				FW.fw.commandAction((Command) c, d);
				return;
			}
		throw new AssertionError("no command " + label);
	}

	@Test
	public void startShowsMenu() throws Exception {
		assertEquals("Меню", FW.L.getTitle());
		assertEquals("Отправка СМС", FW.L.getString(0));
		assertEquals("Выход", FW.L.getString(1));
		press("ОК");
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		FW.L.setSelectedIndex(1, true);
		press("ОК");
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != FW.fw);
	}
}
