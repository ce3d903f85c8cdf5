package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stand-in for the applet host (a browser's Java plug-in; JDK 17 has no appletviewer). It does the
 * plug-in's part and no more, like an applet tag: it loads the applet class by name, gives it a
 * stub with the code base and the parameters, puts it in a frame, calls init() and start(), shows
 * the frame, and calls stop() and destroy() when the frame closes.
 *
 * Usage: AppletHost CLASS [codebase=URL] [name=value ...]   (code base default http://127.0.0.1/)
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
	private final URL codeBase;
	private final Map<String, String> params = new HashMap<String, String>();
	private boolean active = false;

	private AppletHost(URL codeBase) {
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AppletHost CLASS [codebase=URL] [name=value ...]");
			System.exit(2);
		}
		start(args).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** Loads and starts the applet named by args[0]; returns its frame, the applet inside it. */
	public static JFrame start(String... args) throws Exception {
		String base = "http://127.0.0.1/";
		for (int i = 1; i < args.length; i++)
			if (args[i].startsWith("codebase="))
				base = args[i].substring("codebase=".length());
		AppletHost host = new AppletHost(new URL(base));
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0 && !args[i].startsWith("codebase="))
				host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
			}
		});
		applet.init();
		applet.start();
		host.active = true;
		frame.setSize(900, 650);
		frame.setVisible(true);
		return frame;
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
