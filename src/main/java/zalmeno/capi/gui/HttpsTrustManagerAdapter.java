/*
 * Collects the results of HTTPS certificate and host checks and, when any check fails, asks the
 * user in a modal dialog whether to continue. The HTTPS layer reports each failure through the
 * three continueWith callbacks. Each callback clears a flag, switches that row's icon to a warning
 * and sets its warning text. canGoOn returns true at once if no flag was cleared or the user
 * already accepted. Otherwise it shows the dialog until Yes or No is pressed and returns that
 * choice. The flags, the stored certificate bytes and the user's choice are fields shared by the
 * callbacks, the button listeners and canGoOn, so the callbacks must run before canGoOn.
 */
package zalmeno.capi.gui;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.ellips.capi.core.Trace;
import it.actalis.ellips.capi.http.HttpsTrustManagerInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;

public class HttpsTrustManagerAdapter extends JDialog implements
		HttpsTrustManagerInterface {

	/**
	 * Static, so every instance writes its debug lines to the same logger.
	 */
	private static Logger logger=Trace.getLogger("HTTP");

	/**
	 * Both Yes and No dispose this parent, so the parent window closes once the user answers.
	 */
	private JDialog parentDialog=null;
	/**
	 * This anonymous subclass gives the outer panel a fixed 5-pixel margin on every side.
	 */
	JPanel jPanelGeneral = new JPanel () {
		
		public Insets getInsets() {
			return new Insets(5,5,5,5);
		}
	};
	JPanel jPanelData = new JPanel();
	JPanel jPanelButtons = new JPanel();
	GridBagLayout gbLayout = new GridBagLayout();
	JLabel jLabelHeaderImage = new JLabel();
	JTextArea jTextAreaHeader = new JTextArea();
	JLabel jLabelTrusted = new JLabel();
	JLabel jLabelValid = new JLabel();
	JLabel jLabelHost = new JLabel();
	JTextArea jTextAreaTrusted = new JTextArea();
	JTextArea jTextAreaValid = new JTextArea();
	JTextArea jTextAreaHost = new JTextArea();
	JTextArea jTextAreaFooter = new JTextArea();
	JButton jButtonYes = new JButton();
	JButton jButtonNo = new JButton();
	JButton jButtonShowCert = new JButton(); 
	/**
	 * The icons are loaded from the classpath root. The header image fills column 0, and the other
	 * two mark each check row as passed or warned.
	 */
	ImageIcon imageHeader=new ImageIcon(this.getClass().getResource("/https_mon.gif"));
	ImageIcon imageSuccess=new ImageIcon(this.getClass().getResource("/https_ok.gif"));
	ImageIcon imageWarning=new ImageIcon(this.getClass().getResource("/https_warn.gif"));
	//Dictionary for the strings in the dialog
	protected static ResourceBundle dictionary=ResourceBundle.getBundle("TrustDictionary");

	
	//modal dialog on top of the given parent
	public HttpsTrustManagerAdapter(JDialog parent)
	{
		// The dialog is modal, so a later setVisible(true) blocks the caller until the dialog is
		// hidden. jbInit replaces the empty title.
		super(parent,"",true);
		this.parentDialog=parent;
		jbInit();
	}
	
	//callback for HttpsTrustManagerInterface
	public boolean continueWithInvalidHost(String reqName,String realName)
	{
		logger.debug("HostName not valid: "+reqName+" <> "+realName);
		// Clearing this flag makes canGoOn ask the user. The two names are only logged.
		validHost=false;
        jLabelHost.setIcon(imageWarning);
        jTextAreaHost.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelHost.InvalidText"));
        // The callback itself never refuses; the user's decision is taken later in canGoOn.
        return true;
	}
	
	//callback for HttpsTrustManagerInterface
	public boolean continueWithInvalidCert(byte[] cert,boolean notYetValid,boolean expired)
	{
	    logger.debug("Certificate untrusted: "+(expired?"expired":"not yet valid"));
	    // Keeps the first certificate that either callback reports, so showCert displays that one
	    // even if a later call passes other bytes.
	    if(this.cert==null)
	            this.cert=cert;
		this.certNotYetValid=notYetValid;
		this.certExpired=expired;
		// Only an expired or not-yet-valid certificate clears validCert. If both arguments are
		// false, validCert becomes true again, yet the icon below still turns to a warning.
		if(notYetValid || expired)
	            validCert=false;
	    else
	            validCert=true;
        jLabelValid.setIcon(imageWarning);
	    // If both arguments are true, the not-yet-valid text is written last, so it is the one
	    // shown.
	    if(expired)
            jTextAreaValid.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelValid.ExpiredText"));
        if(notYetValid)
            jTextAreaValid.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelValid.NotYetValidText"));
        return true;
	}
	
	//callback for HttpsTrustManagerInterface
	public boolean continueWithUntrustedCert(byte[] cert)
	{
		logger.debug("Certificate invalid.");
			if(this.cert==null)
    			this.cert=cert;
		// Clears the trust flag that canGoOn checks.
		verifiedCert=false;
        jLabelTrusted.setIcon(imageWarning);
        jTextAreaTrusted.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelTrusted.InvalidText"));
        return true;
	}
	
	void jbInit() {
		setTitle(dictionary.getString("HttpsTrustManagerAdapter.Title.Text"));
		setResizable(false);
		
		jPanelGeneral.setLayout(new BorderLayout());
		jPanelData.setLayout(gbLayout);

		jLabelHeaderImage.setIcon(imageHeader);
        
		// The text areas are read-only: Ctrl+C still copies, while Ctrl+V and Ctrl+X only beep.
		// These bindings are loaded into each text area's keymap below.
		JTextComponent.KeyBinding[] defaultBindings = {
				    new JTextComponent.KeyBinding(
				        KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
				        DefaultEditorKit.copyAction),
				    new JTextComponent.KeyBinding(
				        KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
				        DefaultEditorKit.beepAction),
				    new JTextComponent.KeyBinding(
				        KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
				        DefaultEditorKit.beepAction)
				};
		
        jTextAreaHeader.setLineWrap(true);
        jTextAreaHeader.setWrapStyleWord(true);
        jTextAreaHeader.setEditable(false);
        // Matching the dialog background makes the read-only areas look like labels.
        jTextAreaHeader.setBackground(getBackground());
        JTextArea.loadKeymap(jTextAreaHeader.getKeymap(), defaultBindings, jTextAreaHeader.getActions());
        jTextAreaHeader.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelHeader.Text"));
        // These values give the header a preferred size of 40 columns by 5 rows, which pack uses
        // when it sizes the dialog.
        jTextAreaHeader.setColumns(40);
        jTextAreaHeader.setRows(5);
        
		// Each row starts with the success icon and its passing text. A callback overwrites them
		// only for a check that fails.
		jLabelTrusted.setIcon(imageSuccess);
		jTextAreaTrusted.setLineWrap(true);
        jTextAreaTrusted.setWrapStyleWord(true);
        jTextAreaTrusted.setEditable(false);
        jTextAreaTrusted.setBackground(getBackground());
        JTextArea.loadKeymap(jTextAreaTrusted.getKeymap(), defaultBindings, jTextAreaTrusted.getActions());
        jTextAreaTrusted.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelTrusted.Text"));
        
		jLabelValid.setIcon(imageSuccess);
		jTextAreaValid.setLineWrap(true);
        jTextAreaValid.setWrapStyleWord(true);
        jTextAreaValid.setEditable(false);
        jTextAreaValid.setBackground(getBackground());
        JTextArea.loadKeymap(jTextAreaValid.getKeymap(), defaultBindings, jTextAreaValid.getActions());
        jTextAreaValid.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelValid.Text"));
        
		jLabelHost.setIcon(imageSuccess);
		jTextAreaHost.setLineWrap(true);
        jTextAreaHost.setWrapStyleWord(true);
        jTextAreaHost.setEditable(false);
        jTextAreaHost.setBackground(getBackground());
        JTextArea.loadKeymap(jTextAreaHost.getKeymap(), defaultBindings, jTextAreaHost.getActions());
        jTextAreaHost.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelHost.Text"));
        
		jTextAreaFooter.setLineWrap(true);
        jTextAreaFooter.setWrapStyleWord(true);
        jTextAreaFooter.setEditable(false);
        jTextAreaFooter.setBackground(getBackground());
        JTextArea.loadKeymap(jTextAreaFooter.getKeymap(), defaultBindings, jTextAreaFooter.getActions());
        jTextAreaFooter.setText(dictionary.getString("HttpsTrustManagerAdapter.jLabelFooter.Text"));
        
		jButtonYes.setText(dictionary.getString("HttpsTrustManagerAdapter.jButtonYes.Text"));
		jButtonYes.addActionListener(new ActionListener(){
		
		    public void actionPerformed(ActionEvent e) {
                    // Yes sets goOn true, which ends the loop in canGoOn once the dialog is
                    // hidden. Setting validated also makes later canGoOn calls return true without
                    // asking.
                    goOn=true;
		            logger.debug("User force to continue");
                    validated=true;
					setVisible(false);
					parentDialog.dispose();
                }
		    });
		jButtonNo.setText(dictionary.getString("HttpsTrustManagerAdapter.jButtonNo.Text"));
		jButtonNo.addActionListener(new ActionListener(){
		
		    public void actionPerformed(ActionEvent e) {
		            logger.debug("User abort untrusted communication");
                    // canGoOn returns this false. The failure flags stay cleared, so a later
                    // canGoOn call shows the dialog again.
                    goOn=true;
		            validated=false;
					setVisible(false);
					parentDialog.dispose();
                }
		    });
		jButtonShowCert.setText(dictionary.getString("HttpsTrustManagerAdapter.jButtonShowCert.Text"));
        jButtonShowCert.addActionListener(new ActionListener(){
        
            public void actionPerformed(ActionEvent e) {
                    // goOn false keeps canGoOn looping, so after the certificate view this dialog
                    // reappears and the user must still choose Yes or No.
                    goOn=false;
                    showCert();
                }
            });
        
		jPanelButtons.add(jButtonYes);
		jPanelButtons.add(jButtonNo);
		jPanelButtons.add(jButtonShowCert);

		// The header image sits in column 0 across all five rows, and the header and footer span
		// columns 1 and 2. Rows 1 to 3 each pair an icon in column 1 with its text in column 2.
		jPanelData.add(jLabelHeaderImage, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0,5,0,3), 0, 0));
		jPanelData.add(jTextAreaHeader, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,8,5), 0, 0));
		jPanelData.add(jLabelTrusted, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0,0,8,6), 0, 0));
		jPanelData.add(jTextAreaTrusted, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,8,5), 0, 0));
		jPanelData.add(jLabelValid, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(8,0,8,6), 0, 0));
		jPanelData.add(jTextAreaValid, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,2,8,5), 0, 0));
		jPanelData.add(jLabelHost, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(8,0,8,6), 0, 0));
		jPanelData.add(jTextAreaHost, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,2,8,5), 0, 0));
		jPanelData.add(jTextAreaFooter, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8,0,8,5), 0, 0));
		
		jPanelGeneral.add(jPanelData, BorderLayout.CENTER);
		jPanelGeneral.add(jPanelButtons, BorderLayout.SOUTH);

		getContentPane().add(jPanelGeneral);
		
		// Enter triggers No, so a stray key press declines rather than accepts.
		this.getRootPane().setDefaultButton(jButtonNo);

	}

	//true if all checks passed or the user already accepted; otherwise ask the user
	public boolean canGoOn()
	{
		// Each flag starts true and only a callback clears it. With no failure reported, the
		// dialog is never shown.
		if(validCert && validHost && verifiedCert)
			return true;
		if(validated)
			return true;
		// The do-while shows the dialog at least once, and the modal setVisible blocks until the
		// dialog is hidden. Show Certificate hides it with goOn false, so the loop reopens it
		// until Yes or No sets goOn true.
		do {
		setVisible(true);
		} while(!goOn);
		return validated;
	}

	private void showCert() {
            try 
            {
            	// Hiding this modal dialog first lets canGoOn's loop reopen it afterwards.
            	this.setVisible(false);
                // Parses the bytes kept by the callbacks. A CapiException thrown here or by
                // ShowCert is shown in a warning box and does not propagate.
                Certificate certificate=new Certificate(cert);
            	ShowCert showCert=new ShowCert(this,dictionary.getString("ShowCertDialog.TabPanel.Detail.label"),certificate);
            	showCert.setVisible(true);
            } 
            catch (CapiException e) 
            {
                logger.debug("[showCert] Capi Exception "+e.getErrorCode()+": "+e.getMessage());
                JOptionPane.showMessageDialog(this,"CAPI error "+e.getErrorCode()+" : "+e.getMessage(),dictionary.getString("HttpsTrustManagerAdapter.Error.title"),JOptionPane.WARNING_MESSAGE);
            }
    }
	
	/**
	 * The progress and status methods of the interface do nothing in this dialog.
	 */
	public void playProgressBar() {
	}

	public void pauseProgressBar() {
	}

	public void resetProgressBar() {
	}

	public void setOperation(String operation) {
	}

	public void resetOperation() {
	}

	public void setErrorStatus(boolean error) {
	}

	public void setVisible(boolean b) {
		if(b)
		{
			// pack comes first so that getWidth and getHeight give the laid-out size used for
			// centering.
			pack();
			double dScreenWidth=Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			double dScreenHeight=Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			// Centers the dialog on the screen. For example, on a 1920x1080 screen a 400x300
			// dialog goes to x=960-200=760, y=540-150=390.
			int xPos=(int)(dScreenWidth/2)-this.getWidth()/2;
			int yPos=(int)(dScreenHeight/2)-this.getHeight()/2;
			setLocation(new Point(xPos,yPos));
		}
		// When hiding, the packing and centering are skipped and only the superclass is called.
		super.setVisible(b);
	}
	
	//flags
	private boolean validHost=true;
	private boolean validCert=true;
	private boolean verifiedCert=true;
	private boolean certExpired=false;
	private boolean certNotYetValid=false;
	/**
	 * Only the Yes and No buttons set this. Once it is true, canGoOn skips the dialog.
	 */
	private boolean validated=false;
	/**
	 * Starts true, and only Show Certificate clears it.
	 */
	private boolean goOn=true;
	/**
	 * Holds the certificate bytes from the first callback that supplied them; it is null until
	 * then.
	 */
	private byte[] cert=null;
  
}
