/*
 * Runs a menu-driven SMS sender on top of a canvas that only blits an off-screen image. runGame
 * resets shared state and opens menu, which leads into send (input form and checks), then otpravka
 * (an HTTP GET carrying the message), and back to menu. Each screen waits by polling FW.LC every
 * 100 ms and setting it back to null after each read. Screens move on by calling one another
 * directly, not by returning, so every round adds to the call stack. The static fields nomer, name
 * and text carry the form values from send to otpravka.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable {
	public static Random RNG;
	/**
	 * paint copies this image whole at 0,0, so text drawn through screenGraphics shows only after
	 * a repaint and serviceRepaints.
	 */
	public static Image screenImage;
	public static MainCanvas instance;
	public static Graphics screenGraphics;
	/**
	 * keyCode keeps the last pressed key until otpravka consumes it by setting it to 0; lastKey is
	 * cleared on any release.
	 */
	public static int keyCode, lastKey;
	public static int[] intBuffer;
	public static String nomer,name,text;

        public MainCanvas() {
		// Passing false keeps ordinary key events flowing to keyPressed and keyReleased.
		super(false);
	}

	public void paint(Graphics g) {
		g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void run() {
        	// Any exception ends the MIDlet through destroyApp, as the end of runGame does.
        	try {
                runGame();
	        } catch (Exception e) {FW.fw.destroyApp(true);}
	}
	public void keyPressed(int keyCode) {
        MainCanvas.keyCode = keyCode;
        MainCanvas.lastKey = keyCode;
    }

	public void keyReleased(int keyCode) {
        lastKey = 0;
    }

	/**
	 * Shows the two-item list, blocks until ОК is chosen, then acts on the selected index.
	 */
	public static void menu() throws Exception {
        int a=0,rezult=0;
        Command cm = new Command("",Command.SCREEN,1);
        Command cmh = new Command("",Command.SCREEN,1);
		new String();
		FW.L = new List("Меню", List.IMPLICIT);
		Display.getDisplay(FW.fw).setCurrent(FW.L);
		FW.CD=FW.L;
		FW.L.setCommandListener(FW.fw);
		int send = FW.L.append("Отправка СМС",Image.createImage("/sms.png"));
		int exit = FW.L.append("Выход",Image.createImage("/exit.png"));
                Command _ok = new Command("ОК",Command.SCREEN,1);
		FW.CD.addCommand(_ok);
		MainCanvas mc= instance;
		mc.repaint();
            mc.serviceRepaints();
        // Only _ok ends the wait; any other command is read and dropped, because FW.LC is set back
        // to null after every read.
        while (true) {
                        Thread.sleep(100);
                        Command pressed=FW.LC;
                        FW.LC=null;
                        if (pressed==_ok){
                            	break;
            }
			}

		// The two ifs test the same selected index, so at most one branch runs.
		if (FW.L.getSelectedIndex()==send){
            FW.CD.removeCommand(_ok);
			FW.F=new Form(new String());
    		FW.F.setCommandListener(FW.fw);
    		Display.getDisplay(FW.fw).setCurrent(FW.F);
    		FW.CD=FW.F;
   		Display.getDisplay(FW.fw).setCurrent(instance);
			FW.CD=instance;
			send();
                        	   		}
						if (FW.L.getSelectedIndex()==exit){
        	FW.CD.removeCommand(_ok);
			FW.F=new Form(new String());
    		FW.F.setCommandListener(FW.fw);
    		Display.getDisplay(FW.fw).setCurrent(FW.F);
    		FW.CD=FW.F;
   		Display.getDisplay(FW.fw).setCurrent(instance);
			FW.CD=instance;
			FW.fw.destroyApp(true);
			// Joining the current thread waits for that same thread to end, so it blocks here
			// indefinitely.
			Thread.currentThread().join();
			Thread.sleep(1000);

                }
			// Reached once send returns; FW.CD is restored to the canvas.
			FW.CD.removeCommand(_ok);
			Display.getDisplay(FW.fw).setCurrent(instance);
			FW.CD=instance;
		}
	/**
	 * Collects number, sender and text from a form, checks them, and hands off to otpravka.
	 */
	public static void send() throws Exception{
    	int mainmenu=0,sd=0,a=0,b=0,c=0;
		Command show_spisok = new Command("", Command.SCREEN, 1);
    	Command editItem=new Command("", Command.SCREEN,1);
    	Command cm = new Command("", Command.SCREEN,1);
    	nomer= new String("");
    	name= new String("");
    	text= new String("");
		FW.F=new Form(new String());
		FW.F.setCommandListener(FW.fw);
    	FW.F.append( "Отправка СМС");

    	// a, b and c are kept only to read the entered values back through TextFields.getString after the user
    	// presses Ввод.
    	a=TextFields.add("Номер телефона", "79",11,TextField.PHONENUMBER);
    	// Field limits are 11 for the number (with 79 already filled in), 10 for the sender and
    	// 160 for the text.
    	b=TextFields.add("От кого", name,10,TextField.ANY);
    	c=TextFields.add("Текст", text,160,TextField.ANY);
		// The form is made current only once it holds its fields, so that its first field gets focus.
		Display.getDisplay(FW.fw).setCurrent(FW.F);
    	FW.CD=FW.F;
    	Command save=new Command("Ввод",Command.OK,1);
        Command _can=new Command("Отмена",Command.BACK,1);
        FW.CD.addCommand(save);
        FW.CD.addCommand(_can);
		while (true) {
		Thread.sleep(100);
		Command pressed=FW.LC;
		FW.LC=null;
		// Cancel clears the form's commands and reopens menu; if that call ever returns, polling
		// continues here.
		if (pressed==_can) {
			FW.CD.removeCommand(_can);
			FW.CD.removeCommand(save);
			FW.F=new Form(new String());
    		FW.F.setCommandListener(FW.fw);
    		Display.getDisplay(FW.fw).setCurrent(FW.F);
    		FW.CD=FW.F;
    		menu();
		}
		if (pressed==save) {
			break;
		}
		}
        // Values are read only after Ввод, so text typed before a cancel is never copied into the
        // fields.
        nomer=TextFields.getString(a);
        name=TextFields.getString(b);
        text=TextFields.getString(c);
		FW.CD.removeCommand(_can);
        FW.CD.removeCommand(save);
        FW.F=new Form(new String());
                FW.F.setCommandListener(FW.fw);
                Display.getDisplay(FW.fw).setCurrent(FW.F);
                FW.CD=FW.F;
                // The number must be exactly 11 characters: 79123456789 passes, 7912345678 goes to
                // error_inet2. An empty sender or text also goes there.
                if ((nomer.length()==11)==false){error_inet2();}
                if ((name.length()>=1)==false){error_inet2();}
                if ((text.length()>=1)==false){error_inet2();}
                		otpravka();
        	}

    /**
     * Sends the message over HTTP, showing three centred status lines, then waits for FIRE and
     * returns to menu.
     */
    public static void otpravka() throws Exception{
        Http http = new Http();
        String url="";
        Command exit=new Command("",Command.SCREEN,1);
        int exite=0;
        read.bel();
        Display.getDisplay(FW.fw).setCurrent(instance);
		FW.CD=instance;
            screenGraphics.setColor(0, 0, 0);
		     	String te = "Подготовка...";
		      // x is half the spare width, e.g. width 240 and text width 100 give x = 70; y is
		      // mid-height with a TOP anchor, so the text sits just below the centre.
		      screenGraphics.drawString(te, (screenImage.getWidth() - screenGraphics.getFont().stringWidth(te)) / 2, screenImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			MainCanvas mc= instance;
            mc.repaint();
            mc.serviceRepaints();
            // Name and text go through read.urlEncode before being concatenated into the query string,
            // because they are inserted unescaped.
            name=read.urlEncode(name);
		text=read.urlEncode(text);
        read.bel();
        Display.getDisplay(FW.fw).setCurrent(instance);
		FW.CD=instance;
            screenGraphics.setColor(0, 0, 0);
		     	te = "Соединение...";
		      screenGraphics.drawString(te, (screenImage.getWidth() - screenGraphics.getFont().stringWidth(te)) / 2, screenImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			MainCanvas mc1= instance;
            mc1.repaint();
            mc1.serviceRepaints();
            // The number plus the mail suffix is the recipient, name becomes the subject, text the
            // message; from is a fixed value.
            url="http://wap.ycc.ru/wap/sendmail.phtml?to=";
        	url=url+nomer;
        	url=url+"@sms.ycc.ru"+"&from=motiv&subj=";
        	url=url+name;
        	url=url+"&msg=";
        	url=url+text;
        	url=url+"&wap=wap_emu&offer=0";
		int rez = http.open(url);
		url="";
		// -1 means the connection could not be opened
		if (rez==-1)
		error_inet();
	// The method is set after open succeeds and before any header or response code is read.
	http.setRequestMethod("GET");
	url="";

		String type=http.getHeaderField("Content-Type");
			if ((http.getResponseCode() == 200)==false)
			{http.close(); error_inet();}

			// compareTo == 0 needs an exact match, so a type with parameters such as a charset
			// suffix counts as an error.
			if ((type.compareTo("text/vnd.wap.wml")==0)==false)
			{http.close(); error_inet();}
		http.close();
        read.bel();
        Display.getDisplay(FW.fw).setCurrent(instance);
		FW.CD=instance;
            screenGraphics.setColor(0, 0, 0);
		     	te = "СМС отправлена";
		      screenGraphics.drawString(te, (screenImage.getWidth() - screenGraphics.getFont().stringWidth(te)) / 2, screenImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			MainCanvas mc11= instance;
            mc11.repaint();
            mc11.serviceRepaints();
            int pressed;
            // Each pass takes keyCode and resets it to 0, so a key is acted on once. A 0 is mapped
            // to action 0 without calling getGameAction, which throws IllegalArgumentException for
            // a code that is not a valid key.
            do
			{
				Thread.sleep(100);
				exite = lastKey;
				pressed = keyCode;
				keyCode = 0;
			}
            while (((pressed != 0 ? instance.getGameAction(pressed) : 0) != Canvas.FIRE)==true);
			menu();
    }

/**
 * Appends an image and a connection message to the current FW.F, then waits for any command.
 */
public static void error_inet() throws Exception{
	Command exit=new Command("",Command.SCREEN,1);
	int sd=0;
	int rez;
	Display.getDisplay(FW.fw).setCurrent(FW.F);
    FW.CD=FW.F;
	Image img=Image.createImage("/error.png");
		FW.F.append(img);
		FW.F.append("Соединение не установлено, проверьте настройки связи!");
		Command back=new Command("Назад",Command.EXIT,1);
		FW.CD.addCommand(back);
		MainCanvas mc= instance;
            mc.repaint();
            mc.serviceRepaints();
                 while (true) {
                        Thread.sleep(100);
                        Command pressed=FW.LC;
                        FW.LC=null;
                        // Any command, not just Назад, dismisses the error; the entered values are
                        // cleared before menu reopens.
                        if (pressed!=null){
	         FW.CD.removeCommand(back);
			FW.F=new Form(new String());
    		FW.F.setCommandListener(FW.fw);
    		Display.getDisplay(FW.fw).setCurrent(FW.F);
    		FW.CD=FW.F;
   		Display.getDisplay(FW.fw).setCurrent(instance);
			FW.CD=instance;
			nomer= new String("");
    		name= new String("");
    		text= new String("");
			menu();
                            	break;
            		}
			}
			}

/**
 * Reports bad input and reopens send; send clears nomer, name and text first, so the form returns
 * with only the 79 prefix.
 */
public static void error_inet2() throws Exception{
	Command exit=new Command("",Command.SCREEN,1);
	int sd=0;
	int rez;
	Display.getDisplay(FW.fw).setCurrent(FW.F);
    FW.CD=FW.F;
	Image img=Image.createImage("/error.png");
		FW.F.append(img);
		FW.F.append("Неверные данные!");
		Command back=new Command("Назад",Command.EXIT,1);
		FW.CD.addCommand(back);
		MainCanvas mc= instance;
            mc.repaint();
            mc.serviceRepaints();
                 while (true) {
                        Thread.sleep(100);
                        Command pressed=FW.LC;
                        FW.LC=null;
                        if (pressed!=null){
	         FW.CD.removeCommand(back);
			FW.F=new Form(new String());
    		FW.F.setCommandListener(FW.fw);
    		Display.getDisplay(FW.fw).setCurrent(FW.F);
    		FW.CD=FW.F;
   		Display.getDisplay(FW.fw).setCurrent(instance);
			FW.CD=instance;
			send();
                            	break;
            		}
			}
			}

	/**
	 * Resets key and text state, calls read.screen, then menu; when menu returns, the MIDlet is
	 * destroyed.
	 */
	public static void runGame() throws Exception{
		RNG = new Random();
		intBuffer = new int[25];
		keyCode = 0;
        lastKey = 0;
        nomer= new String();
    	name= new String();
    	text= new String();
        read.screen();
		menu();
		FW.fw.destroyApp(true);
	}
}
