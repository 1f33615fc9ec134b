/*
 * Each test starts from the menu, which start waits for, and then moves through the screens. It
 * presses commands found on the current Displayable, types with emulated keys, and polls until the
 * expected screen and item count appear. The sending tests put an HttpServer in as the JVM's HTTP
 * proxy and check the query it records, or the error screen that follows a bad reply. stop ends
 * the MainCanvas thread so that the next test starts a fresh MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// Runs the MIDlet in MicroEmulator's Headless host and does the host's part: commands go to
// FW.fw.commandAction, as a pressed soft key does.
public class MainCanvasTest {
	@Before
	public void start() {
		System.setProperty("java.awt.headless", "true");
		// The system class loader is asked for, so that the emulated MIDlet and this test share
		// the same FW and MainCanvas statics.
		Headless.main(new String[] {"--appclassloader", "system", "FW"});
		menuShown();
	}

	// Every loop of MainCanvas sleeps, so an interrupt ends the MIDlet's thread, through destroyApp
	// of FW.fw; the join lets that happen before the next start sets FW.fw.
	@After
	public void stop() throws InterruptedException {
		// Threads are found by a MainCanvas frame on their stack, because the MIDlet's thread is
		// not kept anywhere the test can reach.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals("MainCanvas")) {
					t.interrupt();
					t.join(5000);
					break;
				}
	}

	static Displayable current() {
		return Display.getDisplay(FW.fw).getCurrent();
	}

	/**
	 * Polls every 20 ms and fails the test after 5 seconds, so a screen that never appears ends as
	 * an assertion error rather than a hang.
	 */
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

	static void menuShown() {
		// The menu counts as shown only once it is current and holds both of its entries.
		waitFor(() -> FW.L != null && current() == FW.L && FW.L.size() == 2);
	}

	// A screen's commands are added after it is shown, so this waits for the command.
	static void press(String label) throws Exception {
		// getCommands is not public, so it is reached through reflection; toArray gives a copy, so
		// commands added while the loop runs cannot break it.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Displayable d = current();
			for (Object c : ((Vector<?>) m.invoke(d)).toArray())
				if (((Command) c).getLabel().equals(label)) {
					FW.fw.commandAction((Command) c, d);
					return;
				}
		}
		throw new AssertionError("no command " + label);
	}

	// A key of the PC keyboard reaches the input method as a button with the key's character. Keys
	// that the input method hands to the screen are queued: the wait lets the host handle them.
	static void key(ButtonName name, char ch) throws Exception {
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object b : DeviceFactory.getDevice().getButtons())
			if (((J2SEButton) b).getFunctionalName() == name) {
				im.buttonPressed((J2SEButton) b, ch);
				im.buttonReleased((J2SEButton) b, ch);
			}
		CountDownLatch handled = new CountDownLatch(1);
		// The latch counts down only after the host has worked through the key events queued
		// before it.
		Display.getDisplay(FW.fw).callSerially(handled::countDown);
		assertTrue("host stopped handling keys", handled.await(5, TimeUnit.SECONDS));
	}

	static void type(String s) throws Exception {
		for (char ch : s.toCharArray())
			key(ButtonName.KEY_NUM1, ch);
	}

	// Types into the send form's three fields, with Down between them.
	static void fill(String number, String name, String text) throws Exception {
		// Four items means the form has been rebuilt with its three text fields.
		waitFor(() -> current() == FW.F && FW.F.size() == 4);
		type(number);
		key(ButtonName.DOWN, '\0');
		type(name);
		key(ButtonName.DOWN, '\0');
		type(text);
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

	@Test
	public void formTakesTypedInput() throws Exception {
		press("ОК");
		fill("1234567890", "Петя", "Привет & пока");
		// The number field starts with 79 and holds eleven characters, so of 1234567890 only
		// 123456789 fits and the final 0 is dropped.
		assertEquals("79123456789", TextFields.getString(1));
		assertEquals("Петя", TextFields.getString(2));
		assertEquals("Привет & пока", TextFields.getString(3));
	}

	@Test
	public void wrongInputShowsErrorThenFreshForm() throws Exception {
		press("ОК");
		// Each case breaks one rule: a number of eight digits, an empty name, or an empty text.
		// Each one gives the two-item error form.
		for (String[] in : new String[][] {{"12345678", "Петя", "Привет"}, {"123456789", "", "Привет"}, {"123456789", "Петя", ""}}) {
			fill(in[0], in[1], in[2]);
			press("Ввод");
			waitFor(() -> current() == FW.F && FW.F.size() == 2);
			assertEquals("Неверные данные!", ((StringItem) FW.F.get(1)).getText());
			press("Назад");
		}
		waitFor(() -> current() == FW.F && FW.F.size() == 4);
		// After Back the form is new, so the number field holds only its prefix again.
		assertEquals("79", TextFields.getString(1));
	}

	@Test
	public void cancelGoesBackToMenu() throws Exception {
		press("ОК");
		fill("", "", "");
		press("Отмена");
		menuShown();
	}

	static String query;

	// A gateway on this machine, reached as the JVM's HTTP proxy, that gives this status and type.
	static HttpServer gateway(int status, String type) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for the proxy setting.
		HttpServer gw = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gw.createContext("/wap/sendmail.phtml", x -> {
			query = x.getRequestURI().getRawQuery();
			x.getResponseHeaders().set("Content-Type", type);
			// A length of -1 sends the reply with no body.
			x.sendResponseHeaders(status, -1);
			x.close();
		});
		gw.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + gw.getAddress().getPort());
		return gw;
	}

	static void send() throws Exception {
		press("ОК");
		fill("123456789", "Петя", "Привет & пока");
		press("Ввод");
	}

	static void connectionErrorThenMenu() throws Exception {
		waitFor(() -> current() == FW.F && FW.F.size() == 2);
		assertEquals("Соединение не установлено, проверьте настройки связи!", ((StringItem) FW.F.get(1)).getText());
		press("Назад");
		menuShown();
	}

	@Test
	public void sendReachesGatewayThenFireGivesMenu() throws Exception {
		HttpServer gw = gateway(200, "text/vnd.wap.wml");
		query = null;
		send();
		// Showing the canvas again is the sign that the reply was accepted.
		waitFor(() -> query != null && current() == MainCanvas.instance);
		// The message's & is sent as %26, so splitting on & gives exactly six parameters.
		String[] p = query.split("&");
		assertEquals(6, p.length);
		// The typed 123456789 goes out with the 79 prefix in front.
		assertEquals("to=79123456789@sms.ycc.ru", p[0]);
		assertEquals("subj=Петя", URLDecoder.decode(p[2], "UTF-8"));
		assertEquals("msg=Привет & пока", URLDecoder.decode(p[3], "UTF-8"));
		// Fire on the canvas leads back to the menu.
		key(ButtonName.SELECT, '\0');
		menuShown();
		gw.stop(0);
	}

	@Test
	public void unreachableGatewayShowsConnectionError() throws Exception {
		// Starting and then stopping the server leaves the proxy pointing at a port where nothing
		// listens.
		gateway(200, "text/vnd.wap.wml").stop(0);
		send();
		connectionErrorThenMenu();
	}

	@Test
	public void wrongStatusOrTypeShowsConnectionError() throws Exception {
		// A status of 500 and then a type other than WML each have to give the connection error.
		HttpServer gw = gateway(500, "text/vnd.wap.wml");
		send();
		connectionErrorThenMenu();
		gw.stop(0);
		gw = gateway(200, "text/html");
		send();
		connectionErrorThenMenu();
		gw.stop(0);
	}
}
