/*
 * Drives EZPage end to end against a DeviceStandIn listening on DATA_PORT. Each test starts the
 * page through AppletHost on its own thread. It then works the page's private Swing fields by
 * reflection on the event thread. Results are read back either as label text on the right-hand
 * page or from a library Device found over loopback. Modal dialogs are answered by polling the
 * window list from the test thread, while the action that opened them stays queued on the event
 * thread. close undoes whatever a test got as far as creating.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.peldara.library.neci.Device;
import com.peldara.library.neci.DeviceEnumerator;

import stubs.AppletHost;
import stubs.DeviceStandIn;

/**
 * EZPage in the applet host stand-in against the device stand-in, driven through its own widgets
 * and clickTreeView; what the device then holds is read back through the library.
 */
class EZPageTest {
	/**
	 * The same number goes to the DeviceStandIn and to the page as its ExLocalPort parameter, and
	 * the TCP server example's failure message quotes it.
	 */
	static final int DATA_PORT = 4001;

	DeviceStandIn standIn;
	JFrame frame;
	EZPage page;
	Device device;

	@AfterEach
	void close() throws Exception {
		// Each step is guarded because a test may end before that piece exists; for example,
		// startWithNoDeviceSaysSoAndShowsNoPages never sets standIn.
		if (device != null)
			device.dsc_Detach();
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
		if (standIn != null)
			standIn.stop();
	}

	void startDevice(String model, String password) throws Exception {
		standIn = new DeviceStandIn(model, password, DATA_PORT);
		standIn.start();
	}

	/** Starts EZPage in the host as its command line would, off the test thread. */
	CompletableFuture<JFrame> startPage() {
		CompletableFuture<JFrame> started = new CompletableFuture<>();
		// AppletHost.start does not return until the page is up, which can need password dialogs
		// answered; running it here frees the test thread to answer them. Catching Throwable makes
		// a startup failure surface from get() instead of dying with this thread.
		new Thread(() -> {
			try {
				started.complete(AppletHost.start("EZPage", "ExLocalPort=" + DATA_PORT));
			} catch (Throwable e) {
				started.completeExceptionally(e);
			}
		}).start();
		return started;
	}

	void open(String model) throws Exception {
		startDevice(model, "");
		opened(startPage().get(30, TimeUnit.SECONDS));
	}

	void opened(JFrame f) {
		frame = f;
		// The page is taken to be the first component of the frame's content pane.
		page = (EZPage) frame.getContentPane().getComponent(0);
	}

	/** The device as the library sees it, for checking what a page wrote. */
	Device device() throws Exception {
		// The first call searches loopback and takes the first result, so it fails with an index
		// error when nothing answers. Later calls detach and attach again, so each check runs on a
		// fresh session.
		if (device == null) {
			DeviceEnumerator enumerator = new DeviceEnumerator();
			enumerator.dsc_SetSearchOpt(200, 1);
			device = enumerator.dsc_EnumSearch(InetAddress.getLoopbackAddress())[0];
		} else {
			device.dsc_Detach();
		}
		device.dsc_Attach();
		return device;
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		// Reads private EZPage members; the unchecked cast means a wrong type shows up as
		// ClassCastException where the caller assigns the result.
		Field f = EZPage.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(page);
	}

	void edt(Runnable r) throws Exception {
		// Waits for the runnable, so the caller sees the widgets after the action; it must not be
		// called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	/** For actions that open a modal dialog: does not wait for them to end. */
	void later(Runnable r) {
		// Used when the action opens a modal dialog, which would block invokeAndWait; the test
		// thread stays free to call answerDialog.
		SwingUtilities.invokeLater(r);
	}

	void click(String... names) throws Exception {
		edt(() -> {
			try {
				page.clickTreeView(path(names));
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so the failure is wrapped and
				// invokeAndWait rethrows it to the test.
				throw new IllegalStateException(e);
			}
		});
	}

	TreePath path(String... names) throws Exception {
		JTree tree = field("tree");
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		TreePath path = new TreePath(node);
		for (String name : names) {
			// A child is matched by the text its toString gives, which is the label shown in the
			// tree.
			for (int i = 0; i < node.getChildCount(); i++)
				if (node.getChildAt(i).toString().equals(name))
					node = (DefaultMutableTreeNode) node.getChildAt(i);
			path = path.pathByAddingChild(node);
		}
		return path;
	}

	void press(String button) throws Exception {
		AbstractButton b = field(button);
		// doClick fires the listeners synchronously on the event thread, so whatever the button
		// does is visible once edt returns.
		edt(b::doClick);
	}

	void type(String field, String text) throws Exception {
		JTextComponent c = field(field);
		edt(() -> c.setText(text));
	}

	void select(String combo, int index) throws Exception {
		JComboBox<?> c = field(combo);
		edt(() -> c.setSelectedIndex(index));
	}

	/** The texts of the labels on the right-hand page. */
	String shown() throws Exception {
		// Labels are joined depth-first, each followed by '|', so tests search for "|value|" to
		// match one whole label.
		return texts(field("rightPage"));
	}

	static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			// JLabel is itself a Container, so it is tested first to take its text rather than
			// descend into it.
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('|');
			else if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	/** Waits for a modal dialog, answers it (typing the password if one is given) and returns its text. */
	static String answerDialog(String password) throws Exception {
		// Polls up to 3000 times at 10 ms, about 30 seconds, for any showing JDialog.
		for (int i = 0; i < 3000; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The text is captured before the dialog is answered, because its labels are
					// gone once it closes.
					String text = texts((JDialog) w);
					SwingUtilities.invokeAndWait(() -> {
						if (password != null)
							find((JDialog) w, JPasswordField.class).setText(password);
						find((JDialog) w, AbstractButton.class).doClick();
					});
					// Waiting until the dialog is hidden keeps the next call from finding the same
					// dialog again.
					while (w.isShowing())
						Thread.sleep(10);
					return text;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
		// Up to 500 tries at 10 ms, about 5 seconds; the assertion evaluates the condition once
		// more so a late success still passes.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean(), what);
	}

	static List<String> strings(JProgressBar bar) {
		List<String> seen = new ArrayList<>();
		// Records every value the bar's "string" property takes, since each one is soon
		// overwritten; the listener must be added before the action that sets it.
		bar.addPropertyChangeListener("string", e -> seen.add((String) e.getNewValue()));
		return seen;
	}

	// -------------------------------------------------------------------------------------------

	@Test
	void startShowsTheOverviewOfTheDevice() throws Exception {
		open("E2");
		String[] models = field("modelName");
		String overview = shown();
		assertTrue(overview.contains(" Welcome to " + models[1] + " web console|"), overview);
		assertTrue(overview.contains("|" + models[1] + "|"), overview);
		assertTrue(overview.contains("|1001|"), overview);
		assertTrue(overview.contains("|Device|"), overview);
		assertTrue(overview.contains("|1.3|"), overview);
		assertTrue(overview.contains("|127.0.0.1|"), overview);
		assertTrue(overview.contains("|2:0:0:0:0:1|"), overview);
		assertTrue(overview.contains("|Data Mode|"), overview);

		// A login comes first because writing the command state needs one; clicking Overview again
		// makes the page read the device afresh.
		device().dsc_Login("");
		Device.SCMD_INFO scm = device.new SCMD_INFO();
		scm.scm = new byte[] {(byte) 0x82, 0, 0, 0, 3, 0, 0, 0};
		device.dsc_SetCmdState(scm);
		click("Overview");
		assertTrue(shown().contains("|booting up|"), shown());
	}

	@Test
	void startAsksForThePasswordUntilItIsRight() throws Exception {
		startDevice("E2", "pw");
		CompletableFuture<JFrame> started = startPage();
		// A wrong password brings back a "Login failed" dialog, then the password prompt a second
		// time; only the third dialog takes the right one.
		assertTrue(answerDialog("wrong").contains("Input password please"));
		assertTrue(answerDialog(null).contains("Login failed"));
		assertTrue(answerDialog("pw").contains("Input password please"));
		opened(started.get(30, TimeUnit.SECONDS));
		assertTrue(shown().contains("|Device|"));
	}

	@Test
	void startWithNoDeviceSaysSoAndShowsNoPages() throws Exception {
		// No DeviceStandIn was started, so nothing answers the page and it builds no tree.
		CompletableFuture<JFrame> started = startPage();
		assertTrue(answerDialog(null).contains("Device maybe disconnect"));
		opened(started.get(30, TimeUnit.SECONDS));
		assertNull(field("tree"));
	}

	@Test
	void networkSettingsAreSubmitted() throws Exception {
		open("E2");
		click("Basic Settings", "Network Settings");
		type("deviceNameInput", "plant-7");
		type("ipInput", "10.0.0.9");
		type("netmaskInput", "255.255.255.0");
		type("gatewayInput", "10.0.0.1");
		type("dns1Input", "10.0.0.53");
		type("dns2Input", "");
		press("networkSubmit");
		assertTrue(shown().contains("Save Configuration OK!"));
		Device d = device();
		assertEquals("plant-7", d.dsc_GetName());
		assertEquals(InetAddress.getByName("10.0.0.9"), d.dsc_GetIP(255));
		assertEquals(InetAddress.getByName("255.255.255.0"), d.dsc_GetNetmask(255));
		assertEquals(InetAddress.getByName("10.0.0.1"), d.dsc_GetGateway(255));
		assertEquals(InetAddress.getByName("10.0.0.53"), d.dsc_GetDNS(255)[0]);
		// The empty second DNS field is stored as 0.0.0.0.
		assertEquals(InetAddress.getByName("0.0.0.0"), d.dsc_GetDNS(255)[1]);
		assertEquals(0, d.dsc_GetIPConfig(255));

		click("Basic Settings", "Network Settings");
		type("deviceNameInput", "other");
		// An octet of 300 fails the page's check; the dialog is modal, so the click goes through
		// later.
		type("ipInput", "10.0.0.300");
		later(((AbstractButton) field("networkSubmit"))::doClick);
		assertTrue(answerDialog(null).contains("IP address format is invalid"));
		// The name and address from the first submit are unchanged, so the rejected form wrote
		// nothing.
		assertEquals("plant-7", device().dsc_GetName());
		assertEquals(InetAddress.getByName("10.0.0.9"), device.dsc_GetIP(255));
	}

	@Test
	void serialSettingsAreSubmitted() throws Exception {
		open("E2");
		click("Basic Settings", "Serial Port Settings");
		JComboBox<?> baud = field("baudRateInput");
		assertEquals(19, baud.getItemCount());
		assertEquals("230400", baud.getItemAt(17));
		edt(() -> baud.setSelectedItem("19200"));
		select("dataBitsInput", 2);		// 7
		select("stopBitsInput", 2);		// 2
		select("parityInput", 2);		// Even
		select("flowCtrlInput", 3);		// DTR/DSR
		select("interfaceInput", 1);	// RS-485 2-wire
		press("fifoDisableInput");
		type("portAliasInput", "line one");
		press("serialSubmit");
		assertTrue(shown().contains("Save Configuration OK!"));
		Device.SERPARMITEM io = device().dsc_GetSerialIOCtl(1, 1);
		assertEquals(19200, io.baud);
		// The expected mode combines the codes the selections above stand for: 7 data bits, 2 stop
		// bits and even parity.
		assertEquals(0x02 | 0x04 | 0x18, io.mode);
		assertEquals(3, io.flowctrl);
		assertEquals(0, device.dsc_GetSerialFIFO(1, 1));
		assertEquals(2, device.dsc_GetSerialInterface(1, 1));
		assertEquals("line one", device.dsc_GetSerialPortName(1));

		click("Basic Settings", "Serial Port Settings");
		assertEquals("19200", baud.getSelectedItem(), "the page reads the device back");
		// The last entry enables the free-form rate field; 460800 is refused for this model, while
		// 14400 is stored exactly as typed.
		select("baudRateInput", 18);	// Other
		type("linearBaudInput", "460800");
		later(((AbstractButton) field("serialSubmit"))::doClick);
		assertTrue(answerDialog(null).contains("Baud rate is over range"));
		type("linearBaudInput", "14400");
		press("serialSubmit");
		assertEquals(14400, device().dsc_GetSerialIOCtl(1, 1).baud);
	}

	@Test
	void operationModeIsSubmitted() throws Exception {
		open("E2");
		click("Basic Settings", "Operation Modes");
		JComboBox<?> modes = field("opmodeInput");
		assertEquals("MCSC", modes.getItemAt(modes.getItemCount() - 1));
		select("opmodeInput", 3);		// TCP Server
		press("opmodeSubmit");
		assertTrue(shown().contains("Save Configuration OK!"));
		assertEquals(Device.TCPSER_MODE, device().dsc_GetOpModeEx(1, 0));
	}

	@Test
	void theModelDecidesTheBaudAndModeLists() throws Exception {
		open("E3-H");
		JComboBox<?> baud = field("baudRateInput");
		// For this model, 921600 comes just before the last entry.
		assertEquals("921600", baud.getItemAt(baud.getItemCount() - 2));
		JComboBox<?> modes = field("opmodeInput");
		assertEquals(7, modes.getItemCount());
		assertEquals("Ethernet Modem", modes.getItemAt(6));
	}

	@Test
	void anUnknownModelGetsTheShortLists() throws Exception {
		open("other");
		assertTrue(shown().contains(" Welcome to Unknown Model web console|"), shown());
		assertEquals("230400", ((JComboBox<?>) field("baudRateInput")).getItemAt(17));
		click("Basic Settings", "Operation Modes");
		assertTrue(shown().contains(" Operation Modes|"), shown());
		// An unknown model gets the baud list of the E2 and seven operation modes.
		assertEquals(7, ((JComboBox<?>) field("opmodeInput")).getItemCount());
	}

	@Test
	void saveAndRestartPageRestartsGoesBackAndHome() throws Exception {
		open("E2");
		click("Basic Settings", "Operation Modes");
		press("opmodeSubmit");
		press("back");
		assertTrue(shown().contains(" Operation Modes|"));

		click("Save and Restart");
		// After more than a second of uptime, the restart can be seen as the DeviceStandIn's
		// uptime dropping back to 0.
		Thread.sleep(1100);
		assertTrue(standIn.upTime() >= 1);
		press("restart");
		assertTrue(shown().contains("Restarting..."));
		assertEquals(0, standIn.upTime());
		standIn.stop();
		// With the DeviceStandIn stopped, Home still shows the welcome text but no device values;
		// once it is started again, they return.
		press("home");
		assertTrue(shown().contains("Welcome to"), "still booting: the overview without values");
		standIn.start();
		press("home");
		assertTrue(shown().contains("|Device|"), shown());
	}

	@Test
	void tcpServerExampleSendsRepeatsAndClears() throws Exception {
		open("E2");
		device().dsc_Login("");
		// The example connects only when port 1 is in TCP server mode, so the mode is set through
		// the library first.
		device.dsc_SetOpModeEx(1, 0, Device.TCPSER_MODE);
		click("Example", "TCP Server");
		List<String> received = strings(field("readProgressBar"));
		List<String> sent = strings(field("writeProgressBar"));
		JTextArea in = field("readContextInput");
		type("writeContextInput", "hello");
		press("sentBut");
		waitFor("the echo", () -> in.getText().equals("hello"));
		waitFor("the receive count", () -> received.contains("receive 5 bytes"));
		assertTrue(sent.contains("Send 5 Bytes"), sent.toString());

		type("writeContextInput", "ab");
		press("repeatBut");
		assertEquals("Stop", ((AbstractButton) field("repeatBut")).getText());
		// Twelve characters means "hello" plus at least four repeats of "ab" beyond the first, so
		// repeating ran more than once.
		waitFor("repeated sends", () -> in.getText().length() >= 12);
		press("repeatBut");
		assertEquals("Repeat", ((AbstractButton) field("repeatBut")).getText());
		assertTrue(in.getText().startsWith("helloababab"), in.getText());

		press("clearBut");
		assertEquals("", in.getText());
		assertEquals("", ((JTextArea) field("writeContextInput")).getText());

		Socket connection = field("comConnect");
		click("Overview");
		// Leaving the example page closes its socket and ends the threads named "draw".
		assertTrue(connection.isClosed(), "another page closes the connection");
		waitFor("the gauges stop", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("draw")));
	}

	@Test
	void tcpServerExampleNeedsTheModeAndClosesWithTheHost() throws Exception {
		open("E2");
		// Queued with invokeLater because a failed connect opens a modal dialog.
		later(() -> {
			try {
				page.clickTreeView(path("Example", "TCP Server"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(answerDialog(null).contains("Connect failed, Please set TCP Server mode and TCP port = " + DATA_PORT));
		assertFalse(((AbstractButton) field("sentBut")).isEnabled());

		device().dsc_Login("");
		device.dsc_SetOpModeEx(1, 0, Device.TCPSER_MODE);
		click("Example", "TCP Server");
		Socket connection = field("comConnect");
		assertTrue(connection.isConnected() && !connection.isClosed());
		// Closing the host window is expected to tear down the page, and with it the open socket.
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertTrue(connection.isClosed(), "closing the host destroys the applet");
	}
}
