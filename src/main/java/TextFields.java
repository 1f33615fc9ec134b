import javax.microedition.lcdui.TextField;

public class TextFields {
	// Appends a TextField to FW.F and returns its index there.
	public static int add(String label, String text, int maxSize, int constraints) {
		return FW.F.append(new TextField(label, text, maxSize, constraints));
	}

	public static String getString(int index) {
		return ((TextField) FW.F.get(index)).getString();
	}
}
