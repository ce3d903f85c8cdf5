/*
 * Finds a device on the host the applet was loaded from, shows its status, and edits its network,
 * serial-port and operation-mode settings, with an optional page that exchanges text with the
 * device over TCP. init starts a background image loader, searches for devices, fills the
 * model-dependent lists, builds a tree menu on the left and a GridBagLayout panel on the right,
 * then waits until the loader's icons exist. Each tree click closes any TCP test connection,
 * rereads device[0] into the shared input widgets, and redraws the right panel with one of the
 * refresh methods. Each submit attaches, logs in with the password captured while reading, writes
 * settings, saves and restarts, then logs out and detaches, and shows the save page whose Back
 * button returns through backIdx. The TCP page runs a reader, an optional repeat writer and a
 * repaint thread, which share the socket streams and the two gauge labels.
 */
import com.peldara.library.neci.Device;
import com.peldara.library.neci.DeviceEnumerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class EZPage extends JApplet
{
	public static final boolean MULTILANGUAGE = false;
	/**
	 * When true, makeTree adds the Example branch and clickTreeView sends its TCP Server leaf to
	 * tcpServerRefresh; both places read this flag, so the node and its page appear or disappear
	 * together.
	 */
	public static final boolean TCPSVREXAMPLE = true;
	/**
	 * Search timeout and retry count, copied into the instance fields below and passed unchanged
	 * to DeviceEnumerator.dsc_SetSearchOpt in init.
	 */
	public static final int TIMEOUT = 1000;
	public static final int RETRYCOUNT = 3;
	private int timeout = TIMEOUT;
	private int retry = RETRYCOUNT;
	
	/**
	 * Values stored in modelNo: setModelName gives the matching modelNameIdx row index plus one,
	 * so 0 means no row matched or no device info came back.
	 */
	public static final int UNKNOWN_MODEL = 0;
	public static final int MIINEPORT_E2H = 1;
	public static final int MIINEPORT_E2 = 2;
	public static final int MIINEPORT_E3H = 3;
	public static final int MIINEPORT_E3 = 4;
		
	/**
	 * Page ids kept in backIdx; only the overview, network, serial and opmode refresh methods set
	 * it, and doBack acts only on those four ids.
	 */
	public static final int NONE_PAGE = 0;
	public static final int OVERVIEW_PAGE = 1;
	public static final int BASIC_FOLDER = 2;
	public static final int NETWORK_PAGE = 3;
	public static final int SERIAL_PAGE = 4;
	public static final int OPMODE_PAGE = 5;
	public static final int SAVERST_PAGE = 6;
	
	/**
	 * rightPage is the white panel that every refresh method empties and refills through
	 * addComponent, using gbLayout and the single shared constraint object containPage.
	 */
	private Container mainPage;
	private JPanel rightPage;
	private GridBagLayout gbLayout;
    /**
     * One GridBagConstraints reused for every addComponent call; fill, insets and anchor are set
     * once in init, while callers change weightx and weighty before groups of adds and the last
     * values set stay in force.
     */
    private GridBagConstraints containPage;
	private DefaultTreeModel model;
    private JTree tree;
    /**
     * Written by getResThread and polled by init's wait loops on another thread, hence volatile so
     * init sees the values once the loader sets them.
     */
    private volatile ImageIcon openFolder;
    private volatile ImageIcon closedFolder;
	private ButtonHandler handler = null;
	private ComboHandler comboHandler = null;	
	private JButton networkSubmit = null;
	private JButton serialSubmit = null;
	private JButton opmodeSubmit = null;
	private JButton back = null;
	private JButton restart = null;
	private JButton home = null;
	/**
	 * Page that the Back button on the save page reopens; it holds whichever of the four settings
	 * or overview pages was drawn last.
	 */
	private int backIdx = 0;
	// Overview information
	private JLabel serialNoInfo = null;
	private JLabel deviceNameInfo = null;
	private JLabel firmwareVerInfo = null;
	private JLabel ethIpInfo = null;
	private JLabel ethMacInfo = null;
	private JLabel upTimeInfo = null;
	private JLabel serialComStatusInfo = null;
	// Network settings parameters
	private JTextField deviceNameInput = null;
	private JComboBox ipCfgInput = null;
	/**
	 * The selected index is passed straight to dsc_SetIPConfig and read back from dsc_GetIPConfig
	 * as an index, so this order must follow the device's numbering; index 0, Static, is the only
	 * choice that enables the address fields.
	 */
	private String[] ipCfgStr = {"Static", "DHCP", "DHCP/BOOTP", "BOOTP", "AUTOIP"};
	private JTextField ipInput = null;
	private JTextField netmaskInput = null;
	private JTextField gatewayInput = null;
	private JTextField dns1Input = null;
	private JTextField dns2Input = null;
	// Serial port settings parameters
	private JTextField portAliasInput = null;
	private JComboBox baudRateInput = null;
	private JTextField linearBaudInput = null;
	private JComboBox dataBitsInput = null;
	private JComboBox stopBitsInput = null;
	private JComboBox parityInput = null;
	private	JComboBox flowCtrlInput = null;
	private JRadioButton fifoEnableInput = null;
	private JRadioButton fifoDisableInput = null;
	private ButtonGroup fifoGroup = null;
	private JComboBox interfaceInput = null;
	// TCP Server Data receive/send field
	private JScrollPane readContextScroll = null;
	private JScrollPane writeContextScroll = null;
	private JTextArea  readContextInput = null;
	private JTextArea writeContextInput = null;
	private JPanel readPanel = null;
	private JPanel writePanel = null;
	private JButton sentBut = null;
	private JButton repeatBut = null;
	private JButton clearBut = null;
	/**
	 * Both bars run from 0 to 10000; JProgressBar clamps larger values to the maximum, while the
	 * bar text set by the threads still shows the full byte count.
	 */
	private JProgressBar readProgressBar = new JProgressBar(0, 10000);
	private JProgressBar writeProgressBar = new JProgressBar(0, 10000);
	// Model:E2-H, E2,	 E3-H,	E3
	// AP:0x800071A1, 0x800071A1, 0x800071A3, 0x800071A3
	// HW:0x000071A2, 0x000071A1, 0x000071A4, 0x000071A3
	private int[][] modelNameIdx = {{0x800071A1, 0x000071A2}, {0x800071A1, 0x000071A1},
									{0x800071A3, 0x000071A4}, {0x800071A3, 0x000071A3}};			
	/**
	 * Row i of modelNameIdx names modelName[i] and model number i+1; setModelName needs both ids
	 * in the row to match the device.
	 */
	private String[] modelName = {"MiiNePort E2-H", "MiiNePort E2", "MiiNePort E3-H", "MiiNePort E3"};
	/**
	 * Null until setModelName builds it for the model; the last entry is always "Other", which
	 * enables linearBaudInput, and every other entry must parse as an integer because
	 * getDeviceInfo and serialSubmit call parseInt on them.
	 */
	private String[] baudRateStr = null;
	/**
	 * The index equals the low two bits of the serial mode byte, from 0 for 5 data bits to 3 for
	 * 8, both when reading and when building the byte in serialSubmit.
	 */
	private String[] dataBitsStr = {"5", "6", "7", "8"};
	/**
	 * Index 0 leaves mode bit value 4 clear and 1 or 2 set it; on reading, that bit with 5 data
	 * bits is shown as 1.5 and otherwise as 2.
	 */
	private String[] stopBitsStr = {"1", "1.5", "2"};
	/**
	 * Indices 1 to 4 map to Device.MX_PARITY_ODD, EVEN, MARK and SPACE held in mode bits 0x38; any
	 * other bit pattern reads back as None.
	 */
	private String[] parityStr = {"None", "Odd", "Even", "Mark", "Space"};
	/**
	 * The selected index is sent as ASYNCIOCTL.flowctrl and the device's value is used as the
	 * index when reading, so the order must follow the device codes.
	 */
	private String[] flowCtrlStr = {"None", "RTS/CTS", "XON/XOFF", "DTR/DSR"};
	/**
	 * Index 0 maps to Device.MX_INF_RS232 and index 1 to Device.MX_INF_RS4852W in both
	 * getDeviceInfo and serialSubmit.
	 */
	private String[] interfaceStr = {"RS-232", "RS-485 2Wire"};	
	// Operation mode settings parameters
	private JComboBox opmodeInput = null;
	/**
	 * Indices match the mode switches in getDeviceInfo and opmodeSubmit; the E2 list adds index 7
	 * for Device.MCSC_MODE, while the E3 list ends at index 6.
	 */
	private String[] opmodeStrE2 = {"Disable", "Real COM", "RFC2217", "TCP Server", "TCP Client", "UDP", "Ethernet Modem", "MCSC"};
	private String[] opmodeStrE3 = {"Disable", "Real COM", "RFC2217", "TCP Server", "TCP Client", "UDP", "Ethernet Modem"};
	
	private JPanel networkPanel = null;
	private JPanel serialPanel = null;
	private JPanel opmodePanel = null;
	private JPanel homePanel = null;
	private FlowLayout flowLayoutNetwork = null;
	private FlowLayout flowLayoutSerial = null;
	private FlowLayout flowLayoutOpmode = null;
	private FlowLayout flowLayoutHome = null;
	
	private String modelNameStr = "Unknown Model";
	private int modelNo = 0;
	/**
	 * Serial port number passed to every per-port device call and shown in the serial page
	 * heading; nothing here changes it from 1.
	 */
	private int portNo = 1;
	/**
	 * TCP port read from the ExLocalPort applet parameter each time the TCP page opens, and used
	 * for the socket and the failure message.
	 */
	private int localPort = -1;
	/**
	 * Set by the login prompt in getDeviceInfo and reused for dsc_Login by every submit and by
	 * doSaveRestart, so the user is asked only while reading.
	 */
	private String password = "";
	/**
	 * Devices found by init's search; only device[0] is used anywhere in the class.
	 */
	private Device[] device = null;
	/**
	 * Socket and streams of the TCP test page, shared by readThread, writeThread,
	 * sendDataTcpServer and closeTcpServer.
	 */
	private Socket comConnect = null;
	private OutputStream bos = null;
    private InputStream bis = null;
    /**
     * Set only while the repeat writer runs; sendPatternTcpServer and closeTcpServer interrupt it
     * and set the field back to null.
     */
    private writeThread wThread = null;
    private drawThread dThread = null;
	/**
	 * Gauge background set by getResThread; init waits for it and copies the same icon into
	 * readRatePic, so both gauges draw one image.
	 */
	private volatile ImageIcon writeRatePic = null;
	private ImageIcon readRatePic = null;
	private drawLabel writeRpsPanel = null;
	private drawLabel readRpsPanel = null;
	
	// Multi-language support
	private Locale locales = null;
	private ResourceBundle resource = null;
	// Frame label
	String mainMenuStr = null;
	String overviewStr = null;
	String basicSettingsStr = null;
	String networkSettingsStr = null;
	String serialPortSettingsStr = null;
	String operationModesStr = null;
	String exampleStr = null;
	String tcpServerStr = null;
	String saveNRestartStr = null;
	String modeStr = null;
	String submitStr = null;
	String fontStr = "Verdana";
	
	/**
	 * Progress window created by getResThread; it hides itself when the progress value reaches the
	 * bar maximum.
	 */
	loadingFrame startFrame = null;
	
	/**
	 * Loads the two folder icons and the gauge image off the applet thread, moving the loading
	 * window to 25, 50, 75 and 100 percent after each step.
	 */
	private class getResThread extends Thread
	{
		public getResThread()
		{
			super("get resource thread");
		}
		
		public void run()
		{
			startFrame = new loadingFrame();
			if (startFrame != null)
				startFrame.setLoadingProgress(25);
			// init waits until this field and closedFolder are both non-null before it builds the
			// tree renderer.
			openFolder = createAppletImageIcon("folderop.gif", "Open Node");
			if (startFrame != null)
				startFrame.setLoadingProgress(50);
	    	closedFolder = createAppletImageIcon("foldercl.gif", "Closed Node");
	    	if (startFrame != null)
				startFrame.setLoadingProgress(75);
	    	writeRatePic = createAppletImageIcon("rps.JPG", "Write rps");
	    	if (startFrame != null)				
				startFrame.setLoadingProgress(100);
		}
	}
	
	/**
	 * Small window with a labelled progress bar, shown at once by its constructor and hidden by
	 * setLoadingProgress at 100.
	 */
	private class loadingFrame extends JFrame
	{
		private JProgressBar loadingBar = new JProgressBar(0, 100);

		public loadingFrame()
		{
    		super ("Loading");
    		Container contentPane = getContentPane();
			contentPane.setLayout(new FlowLayout());
			loadingBar.setVisible(true);
			loadingBar.setStringPainted(true);
			loadingBar.setString("Processing...");
			
    		// Fixed screen position and size; the window is placed without regard to the applet's
    		// own location.
    		setBounds (100, 330, 280, 120);
			contentPane.add(new JLabel("Waiting for loading resource"));
			contentPane.add(loadingBar);
			setVisible(true);
	    }
	    
	    /**
	     * Puts the value into the bar and into text such as "Loading 50% ..."; at or above the
	     * maximum of 100 the window hides, so getResThread's final call closes it.
	     */
	    public void setLoadingProgress(int degree)
	    {
	    	loadingBar.setValue(degree);
			loadingBar.setString("Loading "+degree+"% ...");
			if (degree >= loadingBar.getMaximum())
				setVisible(false);
	    }
	}
	
    /**
     * Runs when the applet starts: begins loading images, searches for devices, and when none
     * answer shows a dialog and returns before any layout exists. Otherwise every widget is
     * created before getDeviceInfo runs, because getDeviceInfo writes straight into the input
     * fields and combos.
     */
    public void init()
    {
    	// Started first so the images load while the device search runs on this thread.
    	getResThread resThread = new getResThread();
    	resThread.start();

    	// Search device
    	try
		{
			// Any exception during the search is treated the same as finding no device.
			DeviceEnumerator dse = new DeviceEnumerator();
			dse.dsc_SetSearchOpt(timeout, retry);
			// Searches around the host the applet was loaded from; getMyIP gives null when that
			// name cannot be resolved.
			device = dse.dsc_EnumSearch(getMyIP());
		}
		catch (Exception e)
		{
			device = null;
		}
    	
    	// Returning here leaves the content pane empty, so after the dialog the applet shows
    	// nothing.
    	if (device == null || device.length <= 0)  // No MOXA web server device
		{
			JOptionPane.showMessageDialog(null, "Device maybe disconnect", "Results", JOptionPane.CLOSED_OPTION); 
			return;
		}
		
    	// Must run before the combos below are built, because it creates baudRateStr and
    	// opmodeInput for the detected model.
    	setModelName();
    	
		mainMenuStr = "Main Menu";
		overviewStr = "Overview";
		basicSettingsStr = "Basic Settings";
		networkSettingsStr = "Network Settings";
		serialPortSettingsStr = "Serial Port Settings";
		operationModesStr = "Operation Modes";
		exampleStr = "Example";
		tcpServerStr = "TCP Server";
		saveNRestartStr = "Save and Restart";
		modeStr = "Mode";
		submitStr = "Submit";
    	
    	mainPage = getContentPane();
    	
		gbLayout = new GridBagLayout();
		containPage = new GridBagConstraints();
		// These fill and inset values, and the anchor set later, apply to every component placed
		// through addComponent.
		containPage.fill = GridBagConstraints.BOTH;
		containPage.insets = new Insets(3, 3, 3, 3);
		rightPage = new JPanel();
		rightPage.setLayout(gbLayout);
		rightPage.setBackground(Color.WHITE);
		
		networkPanel = new JPanel();
		serialPanel = new JPanel();
		opmodePanel = new JPanel();
		homePanel = new JPanel();
		
		flowLayoutNetwork = new FlowLayout();
		flowLayoutSerial = new FlowLayout();
		flowLayoutOpmode = new FlowLayout();
		flowLayoutHome = new FlowLayout();
		flowLayoutNetwork.setAlignment(FlowLayout.LEFT);
		flowLayoutSerial.setAlignment(FlowLayout.LEFT);
		flowLayoutOpmode.setAlignment(FlowLayout.LEFT);
		flowLayoutHome.setAlignment(FlowLayout.LEFT);
		
		networkPanel.setBackground(Color.WHITE);
		serialPanel.setBackground(Color.WHITE);
		opmodePanel.setBackground(Color.WHITE);
		homePanel.setBackground(Color.WHITE);

		networkPanel.setLayout(flowLayoutNetwork);
		serialPanel.setLayout(flowLayoutSerial);
		opmodePanel.setLayout(flowLayoutOpmode);
		homePanel.setLayout(flowLayoutHome);
		
		// Wait for getResThread activated
		while (true)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				System.out.println(e.toString());
			}
			
			// The renderer below needs both folder icons, so this check repeats every 10 ms until
			// the loader thread has set them.
			if (openFolder != null && closedFolder != null)
				break;
		}				
		
		// makeTree uses the caption fields assigned above, and clickTreeView later compares
		// clicked paths against the same captions.
		TreeNode root = makeTree();			
    	model = new DefaultTreeModel(root);
		tree = new JTree(model);
		tree.setEditable(false);
		
		// Reacts to presses on a row; a press on empty space returns row -1 and is ignored, so
		// selPath is never null when passed on.
		MouseAdapter ml = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int selRow;
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				selRow = tree.getRowForLocation(e.getX(), e.getY());
				if (selRow != -1)
					clickTreeView(selPath);
			}
		};					
	    
    	DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    	// A null non-selection background lets the tree's own pale green background show behind
    	// unselected rows.
    	renderer.setBackgroundNonSelectionColor(null);
    	renderer.setTextNonSelectionColor(new Color(0, 0, 255));
    	renderer.setTextSelectionColor(new Color(0, 0, 255));  
    	renderer.setLeafIcon(closedFolder);
    	renderer.setClosedIcon(closedFolder);
    	renderer.setOpenIcon(openFolder);
    	tree.setCellRenderer(renderer);
    	tree.addMouseListener(ml);
    	tree.setFont(new Font(fontStr, Font.PLAIN, 10));   
    	tree.setOpaque(true);  
    	tree.setForeground(new Color(0, 0, 255));
    	tree.setBackground(new Color(204, 244, 222));
    	tree.setPreferredSize(new Dimension(200, 800));
							
		comboHandler = new ComboHandler();
		deviceNameInput = new JTextField(39);
		// The item listener enables the five address fields only for Static; it also fires when
		// getDeviceInfo changes the index.
		ipCfgInput = new JComboBox(ipCfgStr);
		ipCfgInput.addItemListener(comboHandler);
		ipInput = new JTextField(15);
		netmaskInput = new JTextField(15);
		gatewayInput = new JTextField(15);
		dns1Input = new JTextField(15);
		dns2Input = new JTextField(15);
		portAliasInput = new JTextField(15);
		linearBaudInput = new JTextField(6);
		// baudRateStr must already be filled by setModelName at this point, since the combo copies
		// the array's entries.
		baudRateInput = new JComboBox(baudRateStr);
		dataBitsInput = new JComboBox(dataBitsStr);
		stopBitsInput = new JComboBox(stopBitsStr);
		parityInput = new JComboBox(parityStr);
		flowCtrlInput = new JComboBox(flowCtrlStr);
		interfaceInput = new JComboBox(interfaceStr);
		// Both buttons share one ButtonGroup, so selecting one clears the other.
		fifoEnableInput = new JRadioButton("Enable", true);
		fifoDisableInput = new JRadioButton("Disable", false);
		fifoGroup = new ButtonGroup();
		fifoGroup.add(fifoEnableInput);
		fifoGroup.add(fifoDisableInput);
		baudRateInput.addItemListener(comboHandler);
		fifoEnableInput.setBackground(Color.WHITE);
		fifoDisableInput.setBackground(Color.WHITE);		
		readPanel = new JPanel();
		writePanel = new JPanel();
		
		readContextInput = new JTextArea("", 8, 20);
		writeContextInput = new JTextArea("", 8, 20);
		readContextScroll = new JScrollPane(readContextInput);
		writeContextScroll = new JScrollPane(writeContextInput);
		
		while (true)
		{ 
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				System.out.println(e.toString());
			}
			
			// The gauge image is loaded last by getResThread, so this second wait can last beyond
			// the first one.
			if (writeRatePic != null)
			{
				// Both gauges share the one loaded image; no second file is read for the receive
				// side.
				readRatePic = writeRatePic;
				break;
			}
		}
		
		sentBut = new JButton("Sent");
		repeatBut = new JButton("Repeat");
		clearBut = new JButton("Clear");
		writeRpsPanel = new drawLabel(writeRatePic);
		readRpsPanel = new drawLabel(readRatePic);
		
		// The receive area is disabled for the user; readThread appends incoming text to it.
		readContextInput.setEnabled(false);
		readContextInput.setBackground(new Color(204, 244, 222));
		writeContextInput.setBackground(new Color(204, 244, 222));
		writePanel.setBackground(Color.WHITE);
		readPanel.setBackground(Color.WHITE);
		writePanel.add(sentBut);
		writePanel.add(repeatBut);
		readPanel.add(clearBut);
		
		networkSubmit = new JButton(submitStr);
		serialSubmit = new JButton(submitStr);
		opmodeSubmit = new JButton(submitStr);
		back = new JButton("Back");
		restart = new JButton("Restart");
		home = new JButton("Home");
		
		// One ButtonHandler serves all nine buttons and dispatches on the event source.
		handler = new ButtonHandler();
		networkSubmit.addActionListener(handler);
		serialSubmit.addActionListener(handler);
		opmodeSubmit.addActionListener(handler);
		back.addActionListener(handler);
		restart.addActionListener(handler);
		home.addActionListener(handler);
		sentBut.addActionListener(handler);
		repeatBut.addActionListener(handler);
		clearBut.addActionListener(handler);
		// Each submit button sits in its own left-aligned flow panel, which the matching refresh
		// method places in the grid.
		networkPanel.add(networkSubmit);
		serialPanel.add(serialSubmit);
		opmodePanel.add(opmodeSubmit);
		
		// Fills every input widget and overview label from device[0], asking for a password when
		// the device reports one.
		getDeviceInfo();
			
    	// Set after all components are built but before the first page is drawn, so every page
    	// uses the northwest anchor.
    	containPage.anchor = GridBagConstraints.NORTHWEST;
    	
    	// Shows the overview first, which also sets backIdx to OVERVIEW_PAGE.
    	overviewRefresh();
    	mainPage.add(tree, BorderLayout.WEST);
    	mainPage.add(rightPage, BorderLayout.CENTER);    	
    }
    
    /**
     * Closes the TCP example connection and stops the repeat writer and the gauges.
     */
    public void destroy()
    {
    	closeTcpServer();
    }
    
    /**
     * Maps each button to its action; Home rereads the device before drawing the overview so its
     * labels reflect the current state.
     */
    private class ButtonHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == networkSubmit)
				networkSubmit();
			else if (e.getSource() == serialSubmit)
				serialSubmit();
			else if (e.getSource() == opmodeSubmit)
				opmodeSubmit();
			else if (e.getSource() == back)
				doBack();
			else if (e.getSource() == restart)
				doSaveRestart();
			else if (e.getSource() == home)
			{
				getDeviceInfo();
				overviewRefresh();
			}
			else if (e.getSource() == sentBut)					
				sendDataTcpServer();
			else if (e.getSource() == repeatBut)
				sendPatternTcpServer();
			else if (e.getSource() == clearBut)
			{
				// Clear empties both text areas but leaves the byte counters, bars and gauges
				// untouched.
				writeContextInput.setText("");
				readContextInput.setText("");
			}						
		}
	}
	
	/**
	 * Reapplies field enabling whenever the IP configuration or baud selection changes, including
	 * changes made in code by getDeviceInfo.
	 */
	private class ComboHandler implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getSource() == ipCfgInput)
				setNetworkState();
			else if (e.getSource() == baudRateInput)
				setSerialState();
		}
	}
	
	/**
	 * Index 0 is Static; for every other index the five address fields are disabled, since only
	 * Static uses them in networkSubmit.
	 */
	private void setNetworkState()
	{
		if (ipCfgInput.getSelectedIndex() == 0)
		{
			ipInput.setEnabled(true);
			netmaskInput.setEnabled(true);
			gatewayInput.setEnabled(true);
			dns1Input.setEnabled(true);
			dns2Input.setEnabled(true);
		}
		else
		{
			ipInput.setEnabled(false);
			netmaskInput.setEnabled(false);
			gatewayInput.setEnabled(false);
			dns1Input.setEnabled(false);
			dns2Input.setEnabled(false);
		}
	}
	
	/**
	 * Only the final entry, Other, enables the free baud field; with a 19-entry list, index 18
	 * enables it and indices 0 to 17 disable it.
	 */
	private void setSerialState()
	{
		if (baudRateInput.getSelectedIndex() == baudRateStr.length-1)		// Other
			linearBaudInput.setEnabled(true);
		else
			linearBaudInput.setEnabled(false);
	}
    
    /**
     * Attaches, reads all settings, rebuilds the overview labels and loads every input widget. Any
     * exception from the device ends the method silently and detaches, keeping whatever was set
     * before it; overview labels not yet built stay empty. deviceNameInfo is only rebuilt when null
     * or empty, so the overview name stays until doSaveRestart clears it.
     */
    private void getDeviceInfo()
    {
    	Device.KERNELINFO 	kernelinfo;
    	String 				name;
		InetAddress 		ip;
		InetAddress 		netmask;
		InetAddress 		gateway;		
		InetAddress[] 		dns;		
		byte 				ipConfig;
		int 				opMode;
		Device.SERPARMITEM	serialPortItem;
		byte 				serialFifo;
		byte 				serialItf;
		String 				serialPortName;
		int 				sysUpTime;
		Device.SCMD_INFO 	scmInfo;
		
		String inputPwdStr = "Input password please";
		Object pwdMessage[] = new Object[2];
		int pwdRightFlag = 1;
		JPasswordField pwdInput = null;
		
		// Starting values: the branches below treat null or -1 as no value returned and fall back
		// to defaults for that setting.
		kernelinfo = null;
		name = "";
		ip = null;
		netmask = null;
		gateway = null;
		dns = null;		
		ipConfig = -1;
		opMode = -1;
		serialPortItem = null;
		serialFifo = -1;
		serialItf = -1;
		serialPortName = "";
		sysUpTime = -1;
		scmInfo = null;
    	// Fresh labels on every call, so overviewRefresh must run afterwards to show them; the
    	// previous labels stay on rightPage until it is rebuilt.
    	serialNoInfo = new JLabel("");
    	firmwareVerInfo = new JLabel("");
    	ethIpInfo = new JLabel("");
    	ethMacInfo = new JLabel("");
    	upTimeInfo = new JLabel("");
    	serialComStatusInfo = new JLabel("");
    	
    	try
    	{
    		// Opens the session used by all reads; the success path ends with dsc_Detach, and any
    		// exception goes to detachDevice in the catch block.
    		device[0].dsc_Attach();
		
		// Overview information
		kernelinfo = device[0].dsc_GetKernelInfo();
    	name = device[0].dsc_GetName();
    	ip = device[0].getSearchInfo().ip1;
    	// The 255 argument is passed the same way to every IP getter here and every IP setter in
    	// networkSubmit.
    	ipConfig = device[0].dsc_GetIPConfig(255);
    	netmask = device[0].dsc_GetNetmask(255);
    	gateway = device[0].dsc_GetGateway(255);		
    	dns = device[0].dsc_GetDNS(255);
    	// Port-level reads for portNo; the trailing numeric argument is passed unchanged to each
    	// call.
    	opMode	= device[0].dsc_GetOpModeEx(portNo, 0);
    	serialPortItem = device[0].dsc_GetSerialIOCtl(portNo, 1);
    	serialFifo = device[0].dsc_GetSerialFIFO(portNo, 1);
    	serialItf = device[0].dsc_GetSerialInterface(portNo, 1);
    	serialPortName = device[0].dsc_GetSerialPortName(portNo);
    	scmInfo = device[0].dsc_GetCmdState();
		
		if (deviceNameInfo == null || deviceNameInfo.getText().equals(""))
			deviceNameInfo = new JLabel(name);
		if (kernelinfo != null)
		{
			boolean enablePwd = false;
			// Bit 0 of kernelinfo.flag marks a password-protected device; only then is the user
			// prompted.
			if ((kernelinfo.flag&1) == 1)
				enablePwd = true;
			if (enablePwd == true)
			{
				// Ask until the device accepts the password
				do
				{ 
					pwdRightFlag = 0;
					// Each pass builds a new password field, so the dialog starts empty after a
					// failed try.
					pwdInput = new JPasswordField();
					pwdMessage[0] = inputPwdStr;
					pwdMessage[1] = pwdInput;
					
					JOptionPane.showConfirmDialog(null, pwdMessage, "Input password please", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Kept in the field so later submits and the restart can log in without
					// prompting again.
					password = new String(pwdInput.getPassword());
					try
					{
						device[0].dsc_Login(password);
						pwdRightFlag = 1;
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(null, "Login failed", "Error Message", JOptionPane.ERROR_MESSAGE);
					}
				} while (pwdRightFlag == 0);

				// This login only checks the password; the session is ended here and each submit
				// logs in again with the stored value.
				device[0].dsc_Logout();
			}			

			serialNoInfo = new JLabel("" + kernelinfo.serial_no);
			
			// Firmware is shown as two numbers joined by a dot; for example firm_version 1 and
			// bios_version 2 display as "1.2".
			firmwareVerInfo = new JLabel((int)kernelinfo.firm_version + "." + (int)kernelinfo.bios_version);
		}
		else
		{
			serialNoInfo = new JLabel("0");
			firmwareVerInfo = new JLabel("0.0");
		}
	
		if (ip != null)
		{
			ethIpInfo = new JLabel(checkIpFormat(ip.toString()));
			ipInput.setText(checkIpFormat(ip.toString()));
		}
		else
		{
			ethIpInfo = new JLabel("");	// IP
			ipInput.setText("");
		}
		// Each byte is masked with 0xFF before hex conversion so negative bytes print as two
		// digits, e.g. byte -1 gives "ff"; no zero padding is added, so 0x0A prints as "a".
		ethMacInfo = new JLabel(Integer.toHexString(device[0].getSearchInfo().mac1[0] & 0xFF) + ":"// MAC
								+ Integer.toHexString(device[0].getSearchInfo().mac1[1] & 0xFF) + ":"
								+ Integer.toHexString(device[0].getSearchInfo().mac1[2] & 0xFF) + ":"
								+ Integer.toHexString(device[0].getSearchInfo().mac1[3] & 0xFF) + ":"
								+ Integer.toHexString(device[0].getSearchInfo().mac1[4] & 0xFF) + ":"
								+ Integer.toHexString(device[0].getSearchInfo().mac1[5] & 0xFF));
		sysUpTime = device[0].dsc_GetSysUpTime();
		
		if (sysUpTime != -1)
		{
			// Seconds are split into days, hours, minutes and seconds; for example 90061 shows "1
			// days 1h:1m:1s".
			upTimeInfo = new JLabel((sysUpTime/(3600*24)) + " days "		// Up Time		
									+ ((sysUpTime/3600)%24) + "h:"
									+ ((sysUpTime/60)%60) + "m:"
									+ (sysUpTime%60) + "s");			
		}
		else
			upTimeInfo = new JLabel("0 days 00h:00m:00s");
			
		
		if (scmInfo != null)
		{
			// scm[4] picks the status text; only when it is not 0, 1 or 2 is scm[0] compared with
			// 0x82, and any other value leaves the label empty.
			if (scmInfo.scm[4] == 0)			// Serial Communication Status
				serialComStatusInfo = new JLabel("Data Mode");
			else if (scmInfo.scm[4] == 1)
				serialComStatusInfo = new JLabel("Serial Command Mode");
			else if (scmInfo.scm[4] == 2)
				serialComStatusInfo = new JLabel("MCSC enabled");
			else if ((scmInfo.scm[0] & 0xFF) == 0x82)
				serialComStatusInfo = new JLabel("booting up");
			else
				serialComStatusInfo = new JLabel("");
		}
		else
			serialComStatusInfo = new JLabel("");
		
		// Network settings information
		deviceNameInput.setText(name);
		// -1 means no value came back, so Static is shown; other values are used directly as the
		// combo index.
		if (ipConfig == -1)
			ipCfgInput.setSelectedIndex(0);	//static
		else
        	ipCfgInput.setSelectedIndex(ipConfig);
        // Called directly because setSelectedIndex fires no item event when the index is already
        // selected, which would leave the field enabling stale.
        setNetworkState();
    	if (netmask != null)
    		netmaskInput.setText(checkIpFormat(netmask.toString()));
    	else
    		netmaskInput.setText("");
    	if (gateway != null)
    		gatewayInput.setText(checkIpFormat(gateway.toString()));
    	else
    		gatewayInput.setText("");
    	// Both DNS entries are read from the array, so a non-null result is expected to hold at
    	// least two addresses.
    	if (dns != null)
    	{
    		dns1Input.setText(checkIpFormat(dns[0].toString()));
    		dns2Input.setText(checkIpFormat(dns[1].toString()));
    	}
    	else
    	{
    		dns1Input.setText("");
    		dns2Input.setText("");
    	}
              
        // Serial port settings information
        portAliasInput.setText(serialPortName);
        if (serialPortItem != null)
		{
			boolean baudFound = false;
			int baudIdx = 0;
			// Every entry except the final Other is compared; device baud 115200 selects that
			// entry, while a value not in the list selects Other and is copied into the free
			// field.
			for (int i = 0 ; i < baudRateStr.length-1 ; i++)
			{
				if (Integer.parseInt(baudRateStr[i]) == serialPortItem.baud)
				{
					baudRateInput.setSelectedIndex(i);	// Baud Rate
					baudFound = true;
				}
			}
			
			if (baudFound == false)
			{
				baudRateInput.setSelectedIndex(baudRateStr.length-1);
				linearBaudInput.setText(serialPortItem.baud + "");
			}
			else
				linearBaudInput.setText("");
			
			// The low two bits select the data bits directly, 0 to 3 mapping to 5 to 8.
			if ((serialPortItem.mode&3) == 0)
            	dataBitsInput.setSelectedIndex(0);	// Data Bits
            else if ((serialPortItem.mode&3) == 1)
            	dataBitsInput.setSelectedIndex(1);
            else if ((serialPortItem.mode&3) == 2)
            	dataBitsInput.setSelectedIndex(2);
            else
            	dataBitsInput.setSelectedIndex(3);
            	
            // Mode value 4 marks extra stop bits: shown as 1.5 when the low bits are 0 (5 data
            // bits), otherwise 2; e.g. mode 0x07 gives 8 data bits and 2 stop bits.
            if ((serialPortItem.mode&3) == 0 && (serialPortItem.mode&4) == 4)
            	stopBitsInput.setSelectedIndex(1);	// Stop Bits
            else if ((serialPortItem.mode&4) == 4)
            	stopBitsInput.setSelectedIndex(2);
            else
            	stopBitsInput.setSelectedIndex(0);
            
            // Bits 0x38 carry parity; the masked value is narrowed to byte before it is compared
            // with the Device parity constants.
            if ((byte)(serialPortItem.mode&0x38) == Device.MX_PARITY_ODD)
            	parityInput.setSelectedIndex(1);	// Parity
            else if ((byte)(serialPortItem.mode&0x38) == Device.MX_PARITY_EVEN)
            	parityInput.setSelectedIndex(2);
            else if ((byte)(serialPortItem.mode&0x38) == Device.MX_PARITY_MARK)
            	parityInput.setSelectedIndex(3);
            else if ((byte)(serialPortItem.mode&0x38) == Device.MX_PARITY_SPACE)
            	parityInput.setSelectedIndex(4);
            else 
            	parityInput.setSelectedIndex(0);
            
            // The device's flow-control value is used as the combo index without translation.
            flowCtrlInput.setSelectedIndex(serialPortItem.flowctrl);	// Flow Control
        }
        else
        {
        	// Defaults when no serial item came back: index 16 is 115200 in both model lists, with
        	// 8 data bits, 1 stop bit, no parity and RTS/CTS.
        	baudRateInput.setSelectedIndex(16);
        	dataBitsInput.setSelectedIndex(3);
        	stopBitsInput.setSelectedIndex(0);
        	parityInput.setSelectedIndex(0);
        	flowCtrlInput.setSelectedIndex(1);
        }
        
        // Only the value 1 counts as FIFO enabled; -1 or any other value selects Disable.
        if (serialFifo == 1)
            {
            	fifoEnableInput.setSelected(true);	// FIFO
            	fifoDisableInput.setSelected(false);
            }
            else
            {
            	fifoEnableInput.setSelected(false);
            	fifoDisableInput.setSelected(true);
            }
            
            // An unknown or missing interface value shows RS-232.
            switch (serialItf)		// Interface
            {
            	case Device.MX_INF_RS232:
            		interfaceInput.setSelectedIndex(0);
            		break;
            	case Device.MX_INF_RS4852W:
            		interfaceInput.setSelectedIndex(1);
            		break;
            	default:
            		interfaceInput.setSelectedIndex(0);
            		break;
            }
            setSerialState();
            
            // Operation mode settings information
            switch (opMode)	// Operation modes
            {
            	// Maps device mode codes to combo indices, the reverse of opmodeSubmit; code 7 and
            	// any unknown code show Disable.
            	case Device.TCPSER_MODE:
            		opmodeInput.setSelectedIndex(3);
            		break;
            	case Device.TCPCLI_MODE:
            		opmodeInput.setSelectedIndex(4);
            		break;
            	case Device.UDP_MODE:
            		opmodeInput.setSelectedIndex(5);
            		break;
            	case Device.DRV_MODE:
            		opmodeInput.setSelectedIndex(1);
            		break;
            	case Device.RFC2217_MODE:
            		opmodeInput.setSelectedIndex(2);
            		break;
            	case Device.EMODEM_MODE:
            		opmodeInput.setSelectedIndex(6);
            		break;
            	case 7:
            		opmodeInput.setSelectedIndex(0);
            		break;
            	case Device.MCSC_MODE:
            		opmodeInput.setSelectedIndex(7);
            		break;
            	default:
            		opmodeInput.setSelectedIndex(0);
            		break;
            }
        device[0].dsc_Detach();
    	}
    	catch (Exception e)
    	{
    		// On failure only the device-name label is created here if missing; the other overview
    		// labels are the empty ones made before the try, so overviewRefresh can still lay them
    		// out.
    		if (deviceNameInfo == null)
    			deviceNameInfo = new JLabel("");
    		detachDevice();
    	}
    }
    
    /**
     * Ends the session that a failed device call left attached. A detach that fails too is ignored.
     */
    private void detachDevice()
    {
    	try
    	{
    		device[0].dsc_Detach();
    	}
    	catch (Exception e) {}
    }
    
    /**
     * Rebuilds the overview as a grid with captions in column 0 and values in column 1, rows 1 to
     * 8, and a weighted filler in row 9 that pushes the content to the top.
     */
    private void overviewRefresh()
    {
    	rightPage.removeAll();
    	JLabel fill0 = new JLabel("");
    	JLabel blockName = new JLabel(" Welcome to " + modelNameStr + " web console");
    	JLabel itemName0 = new JLabel(" Model name");	// modelName
    	JLabel itemName1 = new JLabel(" Serial No.");	// serial No.
    	JLabel itemName2 = new JLabel(" Device name");	// device name
    	JLabel itemName3 = new JLabel(" Firmware version");	// firmware version
    	JLabel itemName4 = new JLabel(" Ethernet IP address");	// Ethernet IP address
    	JLabel itemName5 = new JLabel(" Ethernet MAC address");	// Ethernet MAC address
    	JLabel itemName6 = new JLabel(" Up time");	// Up time
    	JLabel itemName7 = new JLabel(" Serial communication status");// Serial port communication status
    	
    	JLabel modelNameInfo = new JLabel(modelNameStr);
    	// Types 1 and 2 set font and colour, then types 4 and 5 add alternating row backgrounds;
    	// the second call combines with the first because 4 and 5 only change opacity and
    	// background.
    	setLabelType(blockName, 0);
    	setLabelType(itemName0, 1);
    	setLabelType(itemName1, 1);
    	setLabelType(itemName2, 1);
    	setLabelType(itemName3, 1);
    	setLabelType(itemName4, 1);
    	setLabelType(itemName5, 1);
    	setLabelType(itemName6, 1);
    	setLabelType(itemName7, 1);
    	setLabelType(modelNameInfo, 2);
    	setLabelType(serialNoInfo, 2);
    	setLabelType(deviceNameInfo, 2);
    	setLabelType(firmwareVerInfo, 2);
    	setLabelType(ethIpInfo, 2);
    	setLabelType(ethMacInfo, 2);
    	setLabelType(upTimeInfo, 2);
    	setLabelType(serialComStatusInfo, 2);
    	setLabelType(itemName0, 4);
    	setLabelType(modelNameInfo, 4);
    	setLabelType(itemName1, 5);
    	setLabelType(serialNoInfo, 5);
    	setLabelType(itemName2, 4);
    	setLabelType(deviceNameInfo, 4);
    	setLabelType(itemName3, 5);
    	setLabelType(firmwareVerInfo, 5);
    	setLabelType(itemName4, 4);
    	setLabelType(ethIpInfo, 4);
    	setLabelType(itemName5, 5);
    	setLabelType(ethMacInfo, 5);
    	setLabelType(itemName6, 4);
    	setLabelType(upTimeInfo, 4);  	
    	setLabelType(itemName7, 5);
    	setLabelType(serialComStatusInfo, 5);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(blockName, 0, 0, 3, 1);    	
    	addComponent(itemName0, 1, 0, 1, 1);
    	addComponent(modelNameInfo, 1, 1, 1, 1);
    	addComponent(itemName1, 2, 0, 1, 1);
    	addComponent(serialNoInfo, 2, 1, 1, 1);
    	addComponent(itemName2, 3, 0, 1, 1);
    	addComponent(deviceNameInfo, 3, 1, 1, 1);  	
    	addComponent(itemName3, 4, 0, 1, 1);
    	addComponent(firmwareVerInfo, 4, 1, 1, 1);
    	addComponent(itemName4, 5, 0, 1, 1);
    	addComponent(ethIpInfo, 5, 1, 1, 1);   	
    	addComponent(itemName5, 6, 0, 1, 1);
    	addComponent(ethMacInfo, 6, 1, 1, 1);
    	addComponent(itemName6, 7, 0, 1, 1);
    	addComponent(upTimeInfo, 7, 1, 1, 1);
    	addComponent(itemName7, 8, 0, 1, 1);
    	addComponent(serialComStatusInfo, 8, 1, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill0, 9, 0, 2, 1);    		
    	
    	// The overview becomes the page Back returns to; validate lays out the new children and
    	// updateUI refreshes their look.
    	backIdx = OVERVIEW_PAGE;
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    /**
     * Network inputs fill rows 1 to 7 with empty labels in column 2, the submit panel sits in row
     * 8, and a filler row takes the spare height.
     */
    private void networkRefresh()
    {
    	rightPage.removeAll();
    	JLabel fill0 = new JLabel("");
    	JLabel blockName = new JLabel(" Network Settings");
    	JLabel itemName0 = new JLabel(" Device name");
    	JLabel itemName1 = new JLabel(" IP configuration");
    	JLabel itemName2 = new JLabel(" IP address");
    	JLabel itemName3 = new JLabel(" Netmask");
    	JLabel itemName4 = new JLabel(" Gateway");
    	JLabel itemName5 = new JLabel(" DNS server 1");
    	JLabel itemName6 = new JLabel(" DNS server 2");
    	JLabel extraTerm2 = new JLabel("");
    	JLabel extraTerm0 = new JLabel("");
    	JLabel extraTerm1 = new JLabel("");
    	JLabel fill1 = new JLabel("");
    	JLabel fill2 = new JLabel("");
    	JLabel fill3 = new JLabel("");
    	JLabel fill4 = new JLabel("");
    	JLabel fill5 = new JLabel("");
    	
    	setLabelType(blockName, 0);
    	// Row captions use type 0, the same bold green as the heading.
    	setLabelType(itemName0, 0);
    	setLabelType(itemName1, 0);
    	setLabelType(itemName2, 0);
    	setLabelType(itemName3, 0);
    	setLabelType(itemName4, 0);
    	setLabelType(itemName5, 0);
    	setLabelType(itemName6, 0);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(blockName, 0, 0, 2, 1);
    	addComponent(itemName0, 1, 0, 1, 1);
    	addComponent(deviceNameInput, 1, 1, 1, 1);
    	addComponent(fill1, 1, 2, 1, 1);
    	addComponent(itemName1, 2, 0, 1, 1);
    	addComponent(ipCfgInput, 2, 1, 1, 1);
    	addComponent(fill2, 2, 2, 1, 1);
    	addComponent(itemName2, 3, 0, 1, 1);
    	addComponent(ipInput, 3, 1, 1, 1);
    	addComponent(fill3, 3, 2, 1, 1);
    	addComponent(itemName3, 4, 0, 1, 1);
    	addComponent(netmaskInput, 4, 1, 1, 1);
    	addComponent(fill4, 4, 2, 1, 1);
    	addComponent(itemName4, 5, 0, 1, 1);
    	addComponent(gatewayInput, 5, 1, 1, 1);   	
    	addComponent(fill5, 5, 2, 1, 1);
    	addComponent(itemName5, 6, 0, 1, 1);
    	addComponent(dns1Input, 6, 1, 1, 1);
    	addComponent(extraTerm0, 6, 2, 1, 1);    	
    	addComponent(itemName6, 7, 0, 1, 1);
    	addComponent(dns2Input, 7, 1, 1, 1);
    	addComponent(extraTerm1, 7, 2, 1, 1);
		addComponent(networkPanel, 8, 0, 1, 1);
    	addComponent(extraTerm2, 8, 1, 2, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill0, 9, 0, 3, 1); 
    	
    	backIdx = NETWORK_PAGE;
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    /**
     * Lengths and dotted-quad format are checked only for Static, where the address fields are
     * used; other IP configurations send just the name and the configuration index.
     */
    private void networkSubmit()
    {
    	String devName = deviceNameInput.getText();
		int whichDhcp = ipCfgInput.getSelectedIndex();
		String ipStr = ipInput.getText();
		String netmaskStr = netmaskInput.getText();
		String gatewayStr = gatewayInput.getText();
		String dns1Str = dns1Input.getText();
		String dns2Str = dns2Input.getText();
		
		// Names longer than 39 characters are rejected before any device call is made.
		if (devName.length() > 39)
		{
			JOptionPane.showMessageDialog(null, "Device name is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
			return;
		}
    	if (whichDhcp == 0)
		{
			// 15 characters is the length of the longest dotted quad, such as 255.255.255.255.
			if (ipStr.length() > 15)
			{
				JOptionPane.showMessageDialog(null, "IP address is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (netmaskStr.length() > 15)
			{
				JOptionPane.showMessageDialog(null, "Netmask is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (gatewayStr.length() > 15)
			{
				JOptionPane.showMessageDialog(null, "Gateway is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (dns1Str.length() > 15)
			{
				JOptionPane.showMessageDialog(null, "DNS1 is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (dns2Str.length() > 15)
			{
				JOptionPane.showMessageDialog(null, "DNS2 is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (gatewayStr.equals(""))
				gatewayStr = "0.0.0.0";
			if (dns1Str.equals(""))
				dns1Str = "0.0.0.0";
			if (dns2Str.equals(""))
				dns2Str = "0.0.0.0";
    		if (!isIp(ipStr))
			{
				JOptionPane.showMessageDialog(null, "IP address format is invalid", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (!isIp(netmaskStr))
			{
				JOptionPane.showMessageDialog(null, "Netmask format is invalid", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (!isIp(gatewayStr))
			{
				JOptionPane.showMessageDialog(null, "Gateway format is invalid", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (!isIp(dns1Str))
			{
				JOptionPane.showMessageDialog(null, "DNS1 format is invalid", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
			if (!isIp(dns2Str))
			{
				JOptionPane.showMessageDialog(null, "DNS2 format is invalid", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
		}
    	
    	try
    	{
    		// Attach, login, set, save and restart, logout, detach is the order used by every
    		// submit; an exception at any step goes to detachDevice and an error dialog, leaving
    		// the page as it was.
    		device[0].dsc_Attach();
    		device[0].dsc_Login(password);
    		
    		device[0].dsc_SetName(devName);
			
			if (whichDhcp == 0)	// static IP
			{
				// Each string has already passed isIp, so getByName only parses the literal
				// address and makes no name lookup.
				InetAddress 		ipAddr = InetAddress.getByName(ipStr);
       			InetAddress 		netmaskAddr = InetAddress.getByName(netmaskStr);
       			InetAddress 		gatewayAddr = InetAddress.getByName(gatewayStr);
        		InetAddress 		dns1Addr = InetAddress.getByName(dns1Str);
        		InetAddress 		dns2Addr = InetAddress.getByName(dns2Str);
       			
       			device[0].dsc_SetIP(255, ipAddr);
    			device[0].dsc_SetNetmask(255, netmaskAddr);
				device[0].dsc_SetGateway(255, gatewayAddr);			
    			device[0].dsc_SetDNS(255, dns1Addr, dns2Addr);
			}
			// Sent for every IP configuration, after the static addresses when those were written.
			device[0].dsc_SetIPConfig(255, whichDhcp);
			
    		device[0].dsc_SaveAndRestart();
    		device[0].dsc_Logout();
    		device[0].dsc_Detach();
    		// Shown only when every call succeeded; backIdx still holds NETWORK_PAGE, so Back
    		// returns to this page.
    		saveRestartRefresh();
    	}
    	catch (Exception e)
    	{
    		detachDevice();
    		JOptionPane.showMessageDialog(null, "Set failed", "Error Message", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    }
    
    /**
     * Four-column grid: captions in column 0, combos spanning columns 1 and 2, the free baud field
     * in column 3, and port headings styled with type 6.
     */
    private void serialRefresh()
    {
    	rightPage.removeAll();
    	JLabel fill0 = new JLabel("");
    	JLabel blockName = new JLabel(" Communication Parameters");
    	JLabel portName = new JLabel(" Port " + portNo);
    	JLabel blockName1 = new JLabel(" Serial Parameters");
    	JLabel itemName0 = new JLabel(" Port alias");
    	JLabel itemName1 = new JLabel(" Baud rate");
    	JLabel itemName2 = new JLabel(" Data bits");
    	JLabel itemName3 = new JLabel(" Stop bits");
    	JLabel itemName4 = new JLabel(" Parity");
    	JLabel itemName5 = new JLabel(" Flow control");
    	JLabel itemName6 = new JLabel(" FIFO");
    	JLabel itemName7 = new JLabel(" Interface");
    	
    	setLabelType(blockName, 0);
    	setLabelType(portName, 6);
    	setLabelType(blockName1, 6);
    	setLabelType(itemName0, 0);
    	setLabelType(itemName1, 0);
    	setLabelType(itemName2, 0);
    	setLabelType(itemName3, 0);
    	setLabelType(itemName4, 0);
    	setLabelType(itemName5, 0);
    	setLabelType(itemName6, 0);
    	setLabelType(itemName7, 0);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(blockName, 0, 0, 1, 1);
    	addComponent(portName, 1, 0, 4, 1);
    	addComponent(itemName0, 2, 0, 1, 1);
    	addComponent(portAliasInput, 2, 1, 3, 1);
    	addComponent(blockName1, 3, 0, 4, 1);    	
    	addComponent(itemName1, 4, 0, 1, 1);
    	addComponent(baudRateInput, 4, 1, 2, 1);
    	addComponent(linearBaudInput, 4, 3, 1, 1);    	
    	addComponent(itemName2, 5, 0, 1, 1);
    	addComponent(dataBitsInput, 5, 1, 2, 1);
    	addComponent(itemName3, 6, 0, 1, 1);
    	addComponent(stopBitsInput, 6, 1, 2, 1);
    	addComponent(itemName4, 7, 0, 1, 1);
    	addComponent(parityInput, 7, 1, 2, 1);
    	addComponent(itemName5, 8, 0, 1, 1);
    	addComponent(flowCtrlInput, 8, 1, 2, 1);
    	addComponent(itemName6, 9, 0, 1, 1);
    	addComponent(fifoEnableInput, 9, 1, 1, 1);
    	addComponent(fifoDisableInput, 9, 2, 1, 1);
    	addComponent(itemName7, 10, 0, 1, 1);
    	addComponent(interfaceInput, 10, 1, 1, 1);
    	addComponent(serialPanel, 11, 0, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill0, 12, 0, 4, 1);
    	
    	backIdx = SERIAL_PAGE;
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    private void serialSubmit()
    {
    	// ASYNCIOCTL is an inner class of Device, so the instance is created with device[0] as its
    	// outer object.
    	Device.ASYNCIOCTL	asyncSetItem = device[0].new ASYNCIOCTL();
    	
    	asyncSetItem.baud = 16;
    	asyncSetItem.mode = 3;
    	asyncSetItem.flowctrl = 1;
    	String vir_name = portAliasInput.getText();
    	int bd_no = baudRateInput.getSelectedIndex();
    	try
    	{
    		// Other parses the free field, any other index parses its list entry; text that is not
    		// a number ends the submit with an error before anything is sent.
    		if (bd_no == baudRateStr.length-1)
				asyncSetItem.baud = Integer.parseInt(linearBaudInput.getText());
			else
				asyncSetItem.baud = Integer.parseInt(baudRateStr[bd_no]);
    	}
    	catch (Exception e)
    	{
    		JOptionPane.showMessageDialog(null, "Baud rate is format error", "Error Message", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	// The mode byte is assembled from bits: data-bits index in bits 0 and 1, value 4 for extra
    	// stop bits, then the parity constant; 8 data bits, 2 stop bits and no parity give 3|4 =
    	// 7.
    	asyncSetItem.mode = (byte)dataBitsInput.getSelectedIndex();
		if (stopBitsInput.getSelectedIndex() == 0)
			asyncSetItem.mode |= 0;
		else
			asyncSetItem.mode |= 4;
		if (parityInput.getSelectedIndex() == 1)
			asyncSetItem.mode = (byte)(asyncSetItem.mode | Device.MX_PARITY_ODD);
		else if (parityInput.getSelectedIndex() == 2)
			asyncSetItem.mode = (byte)(asyncSetItem.mode | Device.MX_PARITY_EVEN);
		else if (parityInput.getSelectedIndex() == 3)
			asyncSetItem.mode = (byte)(asyncSetItem.mode | Device.MX_PARITY_MARK);
		else if (parityInput.getSelectedIndex() == 4)
			asyncSetItem.mode = (byte)(asyncSetItem.mode | Device.MX_PARITY_SPACE);
		else
			asyncSetItem.mode = (byte)(asyncSetItem.mode | 0);
		asyncSetItem.flowctrl = (byte)(flowCtrlInput.getSelectedIndex());
		int sFifo;
		if (fifoEnableInput.isSelected())
        	sFifo = 1;
        else
        	sFifo = 0;
		
		// Validation comes after building the item but before attaching, so nothing reaches the
		// device when a check fails.
		if (vir_name.length() > 15)
		{
			JOptionPane.showMessageDialog(null, "Port name is over max length", "Error Message", JOptionPane.ERROR_MESSAGE);
    		return;
		}
		// A free baud must lie between the first entry and the last numeric entry of the model's
		// list; with 19 entries that range is 50 to 230400, with 21 it is 50 to 921600.
		if (baudRateInput.getSelectedIndex() == baudRateStr.length-1)
			if (asyncSetItem.baud > Integer.parseInt(baudRateStr[baudRateStr.length-2]) 
				|| asyncSetItem.baud < Integer.parseInt(baudRateStr[0]))
			{
				JOptionPane.showMessageDialog(null, "Baud rate is over range", "Error Message", JOptionPane.ERROR_MESSAGE);
    			return;
			}
    	try
    	{    		
    		device[0].dsc_Attach();
    		device[0].dsc_Login(password);
			
			device[0].dsc_SetSerialPortName(portNo, vir_name);
    		device[0].dsc_SetAsyncIoctl(portNo, asyncSetItem);
    		device[0].dsc_SetSerialFIFO(portNo, sFifo);
    		int serialItf = 0;
            // Indices 0 and 1 map to the two interface constants; any other index sends 0.
            switch(interfaceInput.getSelectedIndex())
            {
            	case 0:
            		serialItf = Device.MX_INF_RS232;	// RS-232
            		break;
            	case 1:
            		serialItf = Device.MX_INF_RS4852W;	// RS-485 2-wire
            		break;
            	default:
            		serialItf = 0;
            		break;
            }

            device[0].dsc_SetSerialInterface(portNo, serialItf);
            
    		device[0].dsc_SaveAndRestart();
    		device[0].dsc_Logout();
    		device[0].dsc_Detach();
    		saveRestartRefresh();
    	}
    	catch (Exception e)
    	{
    		detachDevice();
    		JOptionPane.showMessageDialog(null, "Set failed", "Error Message", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    }
    
    /**
     * Single-row page with the mode combo, the submit panel below it and a filler row taking the
     * spare height.
     */
    private void opmodeRefresh()
    {
    	rightPage.removeAll();
    	
    	JLabel fill0 = new JLabel("");
    	JLabel fill1 = new JLabel("");
    	// Uses the caption fields set in init rather than literals, unlike the other pages.
    	JLabel blockName = new JLabel(" " + operationModesStr);
    	JLabel itemName0 = new JLabel(" " + modeStr);
    	setLabelType(blockName, 0);
    	setLabelType(itemName0, 0);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(blockName, 0, 0, 3, 1);
    	addComponent(itemName0, 1, 0, 1, 1);
    	addComponent(opmodeInput, 1, 1, 1, 1);
    	addComponent(fill0, 1, 2, 1, 1);
    	addComponent(opmodePanel, 2, 0, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill1, 3, 0, 3, 1);       	
    	
    	backIdx = OPMODE_PAGE;
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    /**
     * Reverse of the mode switch in getDeviceInfo; index 0 or any out-of-range index sends
     * Device.DISABLE_MODE.
     */
    private void opmodeSubmit()
    {
    	int opMode	= Device.DISABLE_MODE;
    	
    	switch(opmodeInput.getSelectedIndex())
    	{
    		case 1:
    			opMode = Device.DRV_MODE;		// Real COM
    			break;
    		case 2:
    			opMode = Device.RFC2217_MODE;	// RFC2217
    			break;
    		case 3:
    			opMode = Device.TCPSER_MODE;	// TCP Server
    			break;
    		case 4:
    			opMode = Device.TCPCLI_MODE;	// TCP Client
    			break;
    		case 5:
    			opMode = Device.UDP_MODE;	// UDP
    			break;
    		case 6:
    			opMode = Device.EMODEM_MODE;	// Ethernet Modem
    			break;
    		case 7:
    			opMode = Device.MCSC_MODE;	// MCSC
    			break;
    		case 0:
    		default:
    			opMode = Device.DISABLE_MODE;	// Disable
    			break;
    	}
    	
    	try
    	{
    		device[0].dsc_Attach();
    		device[0].dsc_Login(password);
    		  			    		
    		device[0].dsc_SetOpModeEx(portNo, 0, opMode);
    		
    		device[0].dsc_SaveAndRestart();
    		device[0].dsc_Logout();
    		device[0].dsc_Detach();
    		saveRestartRefresh();
    	}
    	catch (Exception e)
    	{
    		detachDevice();
    		JOptionPane.showMessageDialog(null, "Set failed", "Error Message", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    }
    
    /**
     * Confirmation page with Back, Restart and Home in row 3 between two weighted fillers; the
     * buttons get zero weight, so the fillers share the spare width. backIdx is not changed, so
     * Back reopens the page drawn before.
     */
    private void saveRestartRefresh()
    {
    	rightPage.removeAll();
    	JLabel fill0 = new JLabel("");
    	JLabel fill1 = new JLabel("");
    	JLabel fill2 = new JLabel("");
    	JLabel fill3 = new JLabel(" Save Configuration OK!");
    	JLabel fill4 = new JLabel(" Your configuration has been saved and your settings will take effect when the server is restarted.");
    	JLabel fill5 = new JLabel(" Click on Restart to reboot the " + modelNameStr + " server now.");
    	setLabelType(fill3, 0);
    	setLabelType(fill4, 2);
    	setLabelType(fill5, 2);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(fill3, 0, 0, 5, 1);
    	addComponent(fill4, 1, 0, 5, 1);
    	addComponent(fill5, 2, 0, 5, 1);
    	addComponent(fill1, 3, 0, 1, 1);
    	containPage.weightx = 0.0;
    	containPage.weighty = 0.0;
    	addComponent(back, 3, 1, 1, 1);
    	addComponent(restart, 3, 2, 1, 1);
    	addComponent(home, 3, 3, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(fill2, 3, 4, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill0, 4, 0, 5, 1);
    	
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    /**
     * Shows one status line and the Home button; used after a restart attempt, successful or not.
     */
    private void restartingRefresh(String str)
    {
    	rightPage.removeAll();
    	JLabel fill0 = new JLabel("");
    	JLabel fill1 = new JLabel("");
    	JLabel fill4 = new JLabel(str);
    	setLabelType(fill4, 0);
    	// Adding home here moves it out of the save page grid, since a Swing component has only
    	// one parent.
    	homePanel.add(home);
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(fill0, 0, 0, 1, 1);
    	addComponent(fill4, 0, 1, 2, 1);
    	addComponent(homePanel, 1, 1, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill1, 2, 0, 3, 1);
    	
    	rightPage.validate();
		rightPage.updateUI();
    }
    
    // TCP Server Data receive/send field
    private void tcpServerRefresh()
    {
    	// Stays 1 unless the socket constructor throws, which decides below whether the threads
    	// start and the buttons are enabled.
    	int connectStat = 1;	// 0: unconnect, 1: connect
    	String stateStr = "       ";
    	
    	rightPage.removeAll();
    	// Read on every visit; a missing or non-numeric parameter makes Integer.parseInt throw
    	// NumberFormatException.
    	localPort = Integer.parseInt(getParameter("ExLocalPort"));
    	JLabel messageInfo = new JLabel(stateStr + " Please set device's op mode to TCP Server mode, this is a client to connect device");
    	JLabel fill0 = new JLabel("");
    	readProgressBar.setVisible(true);
		writeProgressBar.setVisible(true);
		readProgressBar.setStringPainted(true);
		writeProgressBar.setStringPainted(true);
		writeProgressBar.setString("send 0 bytes");
		readProgressBar.setString("receive 0 bytes");
		
    	setLabelType(messageInfo, 0);
    	
    	try
		{
			// Connects to the host the applet came from on localPort; the device must already run
			// TCP Server mode on that port.
			comConnect = new Socket(getMyIP(), localPort);
		}
		catch (IOException e)
		{
			connectStat = 0;
			System.out.println("lost connection");
			System.out.println(e.toString());
 		}
    	
    	containPage.weightx = 1.0;
    	containPage.weighty = 0.0;
    	addComponent(messageInfo, 0, 0, 2, 1);
    	addComponent(writeRpsPanel, 1, 0, 1, 1);
    	addComponent(readRpsPanel, 1, 1, 1, 1); 	
    	addComponent(writeContextScroll, 2, 0, 1, 1);
    	addComponent(readContextScroll, 2, 1, 1, 1);
    	addComponent(writeProgressBar, 3, 0, 1, 1);
    	addComponent(readProgressBar, 3, 1, 1, 1);
    	addComponent(writePanel, 4, 0, 1, 1);
    	addComponent(readPanel, 4, 1, 1, 1);
    	containPage.weightx = 1.0;
    	containPage.weighty = 1.0;
    	addComponent(fill0, 5, 0, 2, 1);
    	
    	rightPage.validate();
    	rightPage.updateUI();
    	
    	// Threads start only after a connection: drawThread keeps the gauges repainted and
    	// readThread fills the receive area; without a connection all three buttons are disabled.
    	if (connectStat != 0)
    	{
    		dThread = new drawThread();
    		dThread.start();
    		readThread rThread = new readThread();
    		rThread.start();
    		sentBut.setEnabled(true);
			repeatBut.setEnabled(true);
			clearBut.setEnabled(true);
    	}
    	else
    	{
    		sentBut.setEnabled(false);
			repeatBut.setEnabled(false);
			clearBut.setEnabled(false);
			JOptionPane.showMessageDialog(null, "Connect failed, Please set TCP Server mode and TCP port = " + localPort, "Results", JOptionPane.CLOSED_OPTION);
    	}
    		
    }
    
    /**
     * Repaints both gauges about every 10 ms and zeroes gauges and bars one second after each
     * reset, which sets the window for the rate display; it ends only when interrupted, which
     * closeTcpServer does.
     */
    private class drawThread extends Thread
	{
    	public drawThread()
		{
			super("draw");
		}
    	
    	public void run()
		{
    		long receiveTime = System.currentTimeMillis(), nowTime = 0;
    		
    		while (true)
		    {	    			    		 
    			writeRpsPanel.repaint();
    			readRpsPanel.repaint();
		    	nowTime = System.currentTimeMillis();
	    		
		    	// While the repeat writer runs, sentBut is disabled, so the timer keeps resetting
		    	// and the writer's own per-second figure stays on the gauge.
		    	if (sentBut.isEnabled() == false)
		    		receiveTime = System.currentTimeMillis();
	    		else if (nowTime - receiveTime >= 1000)		// more than 1 second, clear up
	    		{
	    			// After a single Sent, its byte count therefore stays on the gauge for up to
	    			// one second before this block clears it.
	    			writeRpsPanel.setRps(0);
	    			readRpsPanel.setRps(0);
	    			writeProgressBar.setValue(0);
	    			readProgressBar.setValue(0);
	    			writeProgressBar.setString("send 0 bytes");
	    			readProgressBar.setString("receive 0 bytes");
	    			receiveTime = System.currentTimeMillis();
	    		}
	    		
	    		try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					System.out.println(e.toString());
					break;
				}
		    }
		}
	}
    
    /**
     * Reads up to 1460 bytes per pass into a fresh zeroed buffer. Only bytes before the first NUL
     * are counted and shown, so anything after a zero byte in a chunk is dropped. Closing the
     * socket in closeTcpServer ends this thread through an IOException, and the device closing it
     * ends the thread at the end of the stream.
     */
    private class readThread extends Thread
    {
    	public readThread()
		{
			super("read thread");
		}
    	
    	/**
    	 * Counts received bytes and pushes a rate to the read gauge once a second has passed since
    	 * the last update, checked after each chunk arrives.
    	 */
    	public void run()
    	{
    		try
			{
    			long receiveTime = System.currentTimeMillis(), nowTime = 0;
    			int totalSize = 0;
    			int byteIdx = 0;
    			int countSize = 0;
    			byte[] toBeRead = null;	
    			
    			// The stream is taken from the socket each time a reader starts and kept in bis
    			// for closeTcpServer.
    			bis = comConnect.getInputStream();

    			
    			while (true)
				{
    				countSize = 0;

    				toBeRead = new byte[1460];
					if (bis.read(toBeRead) < 0)
						break;
		    		
		    		// Count bytes up to the first NUL
		    		for (byteIdx = 0 ; byteIdx < toBeRead.length ; byteIdx++)
		    		{
		    			if (toBeRead[byteIdx] == 0)
		    				break;
		    			else
		    				countSize++;
		    		}
		    		
		    		if (countSize > 0)
		    		{
		    			byte[] receivePattern = new byte[countSize];
		    			for (int i = 0 ; i < receivePattern.length ; i++)
						{
		    				receivePattern[i] = toBeRead[i];
						}    					
    					readContextInput.append(new String(receivePattern));
		    		}
		    		// totalSize grows until a second has passed, then becomes the gauge value and
		    		// restarts at 0; three 500-byte chunks within one second show 1500, which the
		    		// gauge prints as 1.5 kb/s.
		    		totalSize += countSize;
		    		readProgressBar.setValue(totalSize);
	    			readProgressBar.setString("receive " + totalSize + " bytes");	
	    			nowTime = System.currentTimeMillis();
		    		
			    	if (nowTime - receiveTime >= 1000)		// more than 1 second, clear up
			    	{
						readRpsPanel.setRps(totalSize);
		    			totalSize = 0;
			    		receiveTime = System.currentTimeMillis();
			    	}
		    		
					Thread.sleep(10);
				}
			}
			catch (IOException e)
			{
				System.out.println(e.toString());
			}
			catch (InterruptedException e)
			{
				System.out.println(e.toString());
			}
    	}
    }
    
    /**
     * Sends the text area's contents over and over until interrupted, updating the write bar and
     * gauge as it goes.
     */
    private class writeThread extends Thread
    {
    	private String pattern = null;
    	
    	public writeThread()
		{
			super("write thread");
		}
    	
    	public void run()
    	{
    		try
			{
    			long timer = System.currentTimeMillis(), nowTime = 0;
    			int repeatTime = 0;

				// The text is captured once at start; sendPatternTcpServer disables the area, so
				// it cannot change while repeating.
				pattern = writeContextInput.getText();
				
				bos = comConnect.getOutputStream();	// send to MOXA device
				
				while (true)
				{
					// Writes about every 10 ms; an interrupt ends the loop at Thread.sleep, and a
					// stream closed by closeTcpServer ends it with an IOException.
					bos.write(pattern.getBytes());
					bos.flush();
					
					// repeatTime counts characters sent since the last rate update; a 10-character
					// pattern sent 80 times within a second reports 800.
					repeatTime += pattern.length();
					writeProgressBar.setValue(repeatTime);
	    			writeProgressBar.setString("send " + repeatTime + " bytes");	
					nowTime = System.currentTimeMillis();
		    		
			    	if (nowTime - timer >= 1000)		// more than 1 second, clear up
			    	{
			    		writeRpsPanel.setRps(repeatTime);
			    		repeatTime = 0;
			    		timer = System.currentTimeMillis();
			    	}
		    		
					Thread.sleep(10);
				}			
			}
			catch (IOException e)
			{
				System.out.println(e.toString());
			}
			catch (InterruptedException e)
			{
				System.out.println(e.toString());
			}
    	}
    }
    
    /**
     * Stops the repeat writer and the gauges first, then closes the streams and socket.
     * IOExceptions are ignored. Only the threads are cleared, so bos, bis and comConnect keep their
     * old references.
     */
    private void closeTcpServer()
    {
    	try
		{
    		if (wThread != null)
				wThread.interrupt();
    		wThread = null;
    		if (dThread != null)
    			dThread.interrupt();
    		dThread = null;
    		if (bos != null)
    			bos.close();
    		if (bis != null)
    			bis.close();
			if (comConnect != null)
				comConnect.close();
		}
		catch (IOException e) {}
    }
    
    /**
     * Sends the typed text once, adds its length to the write gauge and clears the area; addRps
     * adds rather than sets, so several sends inside drawThread's one-second window accumulate.
     */
    private void sendDataTcpServer()
    {
    	try
    	{
    		String sentText = writeContextInput.getText();
    		// The output stream is fetched again on each send and kept in bos, which
    		// closeTcpServer later closes.
    		bos = comConnect.getOutputStream();
    		bos.write(sentText.getBytes());
			bos.flush();
			writeRpsPanel.addRps(sentText.length());
			writeProgressBar.setValue(sentText.length());
			writeProgressBar.setString("Send " + sentText.length() + " Bytes");
			writeContextInput.setText("");
    	}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "Sent failed", "Error Message", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    /**
     * Toggles on the button caption: Repeat locks the text area and Sent and starts a writeThread;
     * Stop unlocks them and interrupts the writer.
     */
    private void sendPatternTcpServer()
    {
    	readProgressBar.setValue(0);
	    writeProgressBar.setValue(0);
		writeProgressBar.setString("send 0 bytes");
	    readProgressBar.setString("receive 0 bytes");
    	if (repeatBut.getText().equals("Repeat"))
    	{
			writeContextInput.setEnabled(false);
			sentBut.setEnabled(false);
			repeatBut.setText("Stop");
			wThread = new writeThread();
			wThread.start();
		}
		else
		{
			writeContextInput.setEnabled(true);
			sentBut.setEnabled(true);
			repeatBut.setText("Repeat");
			if (wThread != null)
				wThread.interrupt();
			wThread = null;
		}
    }
    
    /**
     * Restart button: saves and restarts the device without sending any settings, then shows the
     * result with a Home button.
     */
    private void doSaveRestart()
    {
    	try
    	{
    		device[0].dsc_Attach();
    		device[0].dsc_Login(password);
    		device[0].dsc_SaveAndRestart();
    		device[0].dsc_Logout();
    		device[0].dsc_Detach();
    		restartingRefresh("Restarting...");
    	}
    	catch (Exception e)
    	{
    		detachDevice();
    		restartingRefresh("Restarting failed");
    		return;
    	}
    	// Cleared only on success, so the next getDeviceInfo rebuilds the device-name label from
    	// the device.
    	deviceNameInfo = null;
    }
    
    /**
     * Reopens the page stored in backIdx without rereading the device, so the inputs keep what the
     * user last entered.
     */
    private void doBack()
    {
    	switch (backIdx)
    	{
    		case OVERVIEW_PAGE:
    			overviewRefresh();
    			break;
    		case NETWORK_PAGE:
    			networkRefresh();
    			break;
    		case SERIAL_PAGE:
     			serialRefresh();
    			break;
    		case OPMODE_PAGE:
    			opmodeRefresh();
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * The row argument gy comes before the column gx: addComponent(x, 3, 1, 1, 1) puts x in row 3,
     * column 1. setConstraints stores a copy, so later changes to containPage do not move
     * components already added.
     */
    private void addComponent(Component obj, int gy, int gx, int width, int height)
    {	
    	containPage.gridx = gx;
        containPage.gridy = gy;
        containPage.gridwidth = width;
        containPage.gridheight = height;
        gbLayout.setConstraints(obj, containPage);
        rightPage.add(obj);
	}
    
    private boolean isIp(String IpCont) 
    { 
    	String regSeg = "(" + "(2[0-4]\\d)" + "|(25[0-5])" + ")|(" + "1\\d{2}" + ")|(" + "[1-9]\\d" + ")|(" + "\\d" + ")";
    	String regIp = "(" + regSeg + ")\\.(" + regSeg + ")\\.(" + regSeg + ")\\.(" + regSeg + ")"; 
    	Pattern p = Pattern.compile(regIp); 
    	Matcher m = p.matcher(IpCont); 
    	return m.matches(); 
    }
    
    private String checkIpFormat(String addr)
    {
    	if (addr.equals("0.0.0.0") || addr.equals("255.255.255.255") 
			|| addr.equals("/0.0.0.0") || addr.equals("/255.255.255.255"))
			return "";
    	return addr.replaceFirst("/", "");
    }
    
    /**
     * Every press closes the TCP test connection and rereads the device before the page changes,
     * so the inputs are reloaded from the device rather than left with unsaved edits.
     */
    public void clickTreeView(TreePath path)
    {
    	closeTcpServer();
    	getDeviceInfo();
		// The path text joins captions like "[Main Menu, Overview]"; folder nodes such as Basic
		// Settings match no branch, so the page stays as it was, though the reread and the close
		// have already happened.
		if (path.toString().equals("[" + mainMenuStr + ", " + overviewStr + "]"))
        {
			overviewRefresh();
        }
        else if (TCPSVREXAMPLE == true && path.toString().equals("[" + mainMenuStr + ", " + exampleStr + ", " + tcpServerStr + "]"))
        {
        	tcpServerRefresh();
        }
        else if (path.toString().equals("[" + mainMenuStr + ", " + basicSettingsStr + ", " + networkSettingsStr + "]"))
        {
        	networkRefresh();
        }
        else if (path.toString().equals("[" + mainMenuStr + ", " + basicSettingsStr + ", " + serialPortSettingsStr + "]"))
        {
        	serialRefresh();
        }
        else if (path.toString().equals("[" + mainMenuStr + ", " + basicSettingsStr + ", " + operationModesStr + "]"))
        {
        	opmodeRefresh();
        }
        else if (path.toString().equals("[" + mainMenuStr + ", " + saveNRestartStr + "]"))
        {
        	saveRestartRefresh();
        }
        rightPage.updateUI();
    }
    
    /**
     * Style codes: 0 and 1 bold green, 2 plain black contents, 3 plain black on green, 4 and 5
     * only a row background, 6 bold black on green; other codes change nothing.
     */
    private void setLabelType(JLabel lb, int type)
    {
    	switch (type)
    	{
    		case 0:		// blockName
    			lb.setFont(new Font(fontStr, Font.BOLD, 12));
        		lb.setForeground(new Color(0, 153, 102));
    			break;
    		case 1:		// itemName
    			lb.setFont(new Font(fontStr, Font.BOLD, 12));
        		lb.setForeground(new Color(0, 153, 102));
    			break;
    		case 2:		// item contents
    			lb.setFont(new Font(fontStr, Font.PLAIN, 11));
    			lb.setForeground(new Color(0, 0, 0));
    			break;
    		case 3:		// status panel
    			lb.setFont(new Font(fontStr, Font.PLAIN, 12));
    			lb.setForeground(new Color(0, 0, 0));
    			lb.setOpaque(true);
    			lb.setBackground(new Color(204, 244, 222));
    			break;
    		case 4:
    			lb.setOpaque(true);
    			lb.setBackground(new Color(245, 245, 220));
    			break;
    		case 5:
    			lb.setOpaque(true);
    			lb.setBackground(new Color(240, 255, 255));
    			break;
    		case 6:
    			lb.setFont(new Font(fontStr, Font.BOLD, 12));
    			lb.setForeground(new Color(0, 0, 0));
    			lb.setOpaque(true);
    			lb.setBackground(new Color(204, 244, 222));
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * Root Main Menu holds Overview, Basic Settings with three leaves, Example with TCP Server
     * when TCPSVREXAMPLE is true, and Save and Restart; the boolean argument sets whether a node
     * allows children.
     */
    private TreeNode makeTree()
	 {
	 DefaultMutableTreeNode t_rootNode = new DefaultMutableTreeNode(mainMenuStr, true);
	 DefaultMutableTreeNode t_overViewNode = new DefaultMutableTreeNode(overviewStr, false);
	 DefaultMutableTreeNode b_settingNode = new DefaultMutableTreeNode(basicSettingsStr, true);
	 DefaultMutableTreeNode b_exampNode = new DefaultMutableTreeNode(exampleStr, true);
	 DefaultMutableTreeNode s_restartNode = new DefaultMutableTreeNode(saveNRestartStr, false);
	 
	 DefaultMutableTreeNode b_networkSetNode = new DefaultMutableTreeNode(networkSettingsStr, false);
	 DefaultMutableTreeNode b_serialSetNode = new DefaultMutableTreeNode(serialPortSettingsStr, false);
	 DefaultMutableTreeNode b_opmodeSetNode = new DefaultMutableTreeNode(operationModesStr, false);
	 DefaultMutableTreeNode b_tcpServerNode = new DefaultMutableTreeNode(tcpServerStr, false);
	 
	 b_settingNode.add(b_networkSetNode);
	 b_settingNode.add(b_serialSetNode);
	 b_settingNode.add(b_opmodeSetNode);
	 b_exampNode.add(b_tcpServerNode);
	 
	 t_rootNode.add(t_overViewNode);
	 t_rootNode.add(b_settingNode);
	 if (TCPSVREXAMPLE == true)
	 {
		 t_rootNode.add(b_exampNode);
	 }
	 t_rootNode.add(s_restartNode);
	 return t_rootNode;
	 }

	 /**
	  * Resolves the host part of the applet's code base; a name that cannot be resolved returns
	  * null instead of throwing.
	  */
	 private InetAddress getMyIP()  // Get MOXA web server  IP address
	 { 
		 try
		 {
			 return InetAddress.getByName(getCodeBase().getHost());
		 } 
		 catch (UnknownHostException e)
		 {
			 return null;
		 } 
	 }

	 /**
	  * Builds baudRateStr and opmodeInput for the detected model, so it must run before init
	  * creates the baud-rate combo. H models get all 21 table entries, up to 921600 plus "Other".
	  * Other models and unknown devices get 19 entries, up to 230400 plus "Other". Unknown devices
	  * get the E3 mode list, which has no MCSC.
	  */
	 private void setModelName()
	 {
	 String[] baudRateTable = {"50", "75", "110", "134", "150",
	"300", "600", "1200", "1800", "2400",
	"4800", "7200", "9600", "19200", "38400",
	"57600", "115200", "230400", "460800", "921600",
	"Other"};
	 Device.DeviceInfo deviceInfo = null;
	 modelNameStr = "Unknown Model";
	 modelNo = 0;
	 
	 // A model is chosen only when both the application and hardware ids match one row; otherwise
	 // the name stays Unknown Model and modelNo stays 0.
	 deviceInfo = device[0].getDeviceInfo();	// Get Model AP/HW by this attbr.
	 if (deviceInfo  != null)
	 {	 		 
	 for (int i = 0 ; i < modelNameIdx.length ; i++)
	 {
	 if (deviceInfo.apId == modelNameIdx[i][0]
	 && deviceInfo.hwId == modelNameIdx[i][1])
	 {
	 modelNo = i+1;
	 modelNameStr = modelName[i];
	 if (modelNo == MIINEPORT_E2H)	// MiiNePort E2-H
	 {	
	 // H models size the list to the whole table; the others take two entries fewer, and the copy
	 // below still puts Other last.
	 baudRateStr = new String[baudRateTable.length];
	 opmodeInput = new JComboBox(opmodeStrE2);
	 }
	 else if (modelNo == MIINEPORT_E2)	// MiiNePort E2
	 {
	 baudRateStr = new String[baudRateTable.length-2];
	 opmodeInput = new JComboBox(opmodeStrE2);
	 }
	 else if (modelNo == MIINEPORT_E3H)	// MiiNePort E3-H
	 {	
	 baudRateStr = new String[baudRateTable.length];
	 opmodeInput = new JComboBox(opmodeStrE3);
	 }
	 else if (modelNo == MIINEPORT_E3)	// MiiNePort E3
	 {	 	
	 baudRateStr = new String[baudRateTable.length-2];
	 opmodeInput = new JComboBox(opmodeStrE3);
	 }
	 }
	 }
	 }
	 // Fallback when no row matched or getDeviceInfo returned null.
	 if (baudRateStr == null)
		baudRateStr = new String[baudRateTable.length-2];
	 if (opmodeInput == null)
		opmodeInput = new JComboBox(opmodeStrE3);
	 // The copy takes the table's leading entries, then Other; a 19-entry list holds indices 0 to
	 // 17 of the table followed by Other.
	 for (int i = 0 ; i < baudRateStr.length-1 ; i++)
	 {
	 baudRateStr[i] = baudRateTable[i];
	 }
	 baudRateStr[baudRateStr.length-1] = baudRateTable[baudRateTable.length-1];
	 }
	 
	 /**
	  * Reads a class resource into a 75000-byte buffer, each read starting at nOffset, until the
	  * stream reports its end, then builds an icon from the buffer.
	  */
	 public static ImageIcon createAppletImageIcon(String path, String description)
    {
        int 					MAX_IMAGE_SIZE = 75000;
        int 					nRead = 0, nOffset = 0;
        byte[] 					byteData;
        BufferedInputStream 	imgIn;
        
        // Class.getResourceAsStream resolves the name relative to EZPage's package, which is the
        // default package here.
        imgIn = new BufferedInputStream(EZPage.class.getResourceAsStream(path));	// read file from jar by path
        if (imgIn != null)
        {
	        byteData = new byte[MAX_IMAGE_SIZE];
	        
	        try
	        {
            	while((nRead = imgIn.read(byteData, nOffset, MAX_IMAGE_SIZE-nOffset)) >= 0)	
				{			  
					nOffset += nRead;	// saving number of bytes read for each read
				}
	        }
	        catch(IOException ioe)
			{
			  System.err.println("Couldn't read stream from file: " + path);
			}

	        try
	 		{
	 			imgIn.close();
	 		}
	 		catch(IOException ioe)
	 		{
	 			System.err.println("Can't close file " + path);
	 		}
	 		
             if (nRead == 0)
			{
			  System.err.println("Empty file: " + path);
			  return null;
			}
	        
	        // Toolkit.createImage decodes the image data, and the ImageIcon constructor waits for
	        // the image to load before returning.
	        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(byteData), description);
        }
        else
        {
            System.err.println("Couldn't find file: " + path);
        	return null;
        }
    }
	 
	 /**
	  * Label drawn as a rate gauge: the icon as background, the value as kb/s text, and a red
	  * needle whose tip comes from the coordinate tables.
	  */
	 private class drawLabel extends JLabel
	 {
	 /**
	  * Byte count set by the reader, writer and draw threads and read by paint on the next
	  * repaint.
	  */
	 private int rps = 0;
	 private Icon ratePic = null;
	 public final static int X_POS = 45;
	 public final static int Y_POS = 0;
	 /**
	  * Bytes per needle step: rps/330 picks the table entry, capped at the last of 31; 1500 gives
	  * step 4, and 10230 or more holds the needle at the final entry.
	  */
	 public final static int BLOCK_VAL = 330;
	 /**
	  * Paired tip coordinates for each step, added to X_POS and Y_POS; one index reads both
	  * tables, so they must keep the same length.
	  */
	 private int[] rpsPosX = {23, 22, 17, 15, 15, 19, 20, 24, 30, 36, 46, 55, 64, 74, 85, 95, 106, 118, 128, 138, 144, 154, 161, 166, 169, 171, 174, 174, 170, 168, 164};
	 private int[] rpsPosY = {141, 130, 120, 108, 97, 86, 75, 68, 58, 49, 43, 37, 32, 29, 26, 26, 27, 28, 32, 36, 45, 51, 60, 70, 80, 90, 101, 113, 123, 133, 143};
	
	 public drawLabel(Icon picture)
	 { 
		 super(picture);
		 ratePic = picture;
	 }
	
	 /**
	  * Negative values clamp to 0; no upper cap is applied here, since paint limits the needle
	  * index itself.
	  */
	 public void setRps(int originalVal)
	 {
		 rps = originalVal;
		 if (rps <= 0)
			 rps = 0;
	 }
	
	 public void addRps(int appendVal)
	 {
		 rps += appendVal;
		 if (rps <= 0)
			 rps = 0;
	 }
	
	 /**
	  * Overrides paint without calling super, so the label's own icon and text are not drawn; the
	  * icon is painted directly at X_POS and Y_POS instead.
	  */
	 public void paint(Graphics g)
	 {
		 int rpsIdx = rps/BLOCK_VAL;
		 // Shows the count divided by 1000 as kb/s; rps 1500 prints "1.5 kb/s".
		 double displayVal = rps/1000.0;
		 if (rpsIdx < 0)
			 rpsIdx = 0;
		 if (rpsIdx >= rpsPosX.length)
			 rpsIdx = rpsPosX.length-1;
		
		
		 if (ratePic != null)
			 ratePic.paintIcon(this, g, X_POS, Y_POS);
		 g.setColor(Color.BLUE);
		 g.setFont(new Font(fontStr, Font.BOLD, 12));
		 g.drawString(displayVal + " kb/s", X_POS+60, Y_POS+85);
		 g.setColor(Color.RED);
		 Polygon p = new Polygon();
		 // The needle is a filled triangle from two fixed base points to the table point for
		 // rpsIdx.
		 p.addPoint(X_POS+91, Y_POS+148);
		 p.addPoint(X_POS+95, Y_POS+144);
		 p.addPoint(X_POS+rpsPosX[rpsIdx], Y_POS+rpsPosY[rpsIdx]);
		 g.fillPolygon(p);
	 }
	 }
}
