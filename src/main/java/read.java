/*
 * Helpers for MainCanvas's off-screen buffer and for query strings. screen makes an image the
 * canvas's size and takes its Graphics, which bel then paints white, so screen has to run before
 * bel.
 */
import javax.microedition.lcdui.Image;

public class read {
	public static void screen() {
		MainCanvas.screenImage = Image.createImage(MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight());
		MainCanvas.screenGraphics = MainCanvas.screenImage.getGraphics();
	}

	public static void bel() {
		MainCanvas.screenGraphics.setColor(255, 255, 255);
		MainCanvas.screenGraphics.fillRect(0, 0, MainCanvas.screenImage.getWidth(), MainCanvas.screenImage.getHeight());
	}

	// Percent-encodes the UTF-8 bytes of s for a query string; ASCII letters and digits stay as they are.
	public static String urlEncode(String s) throws Exception {
		byte[] b = s.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The mask turns a signed byte such as -48 into 208. OR-ing 0x100 always gives three
			// hex digits, and the last two are kept, so 0x0a becomes "10a" and then %0a with its
			// leading zero.
			char ch = (char) (b[i] & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
				sb.append(ch);
			else
				sb.append('%').append(Integer.toHexString(ch | 0x100).substring(1));
		}
		return sb.toString();
	}
}
