import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class HandangoSignInForm implements CommandListener
{
  private static boolean debug = false;
  private static final void debugLog(String logString)
  {
    if (debug)
      DebugLogger.log("HandangoForm: " + logString);
  }
  public Form                    form;
  // Commands
  private Command submitCommand  = new Command("Submit", Command.SCREEN, 1);
  private Command resetCommand   = new Command("Reset", Command.SCREEN, 2);
  private Command exitCommand    = new Command("Exit", Command.EXIT, 2);
  // Form items
  private StringItem         statusItem;
  private TextField          accountField;
  private TextField          passwordField;
  private TextField          promoField;
  private String             baseUrl;
  private String             uid;
  private String             vid;
  private String             device;
  private String             hardware;
  
  // Results
  public static int submitState  = 1;
  public static int exitState    = 3;
  private StreamController controller;
  /**
   * Constructor for the HandangoSignInForm object
   */
  public HandangoSignInForm(StreamController controller)
  {
    this.controller = controller;
    accountField = new TextField ("\nHandango Account (e-mail):", "", 100, TextField.ANY);
    passwordField = new TextField ("\nPassword:", "", 100, TextField.PASSWORD);
    promoField = new TextField ("\nPromo Code(optional):", "", 100, TextField.ANY);
    baseUrl = Config.getString("CARRIER::MODULE::URL",
        "https://handango.vend.mobitv.com/cgi-bin/handango/handangoCM.pl/");
    uid = Config.getString("UID");
    vid = Config.getString("VID");
    device = Config.getString("DEVICE");
    hardware = "";
  }
  /**
   * Creates the sign-in form with its items and commands
   */
  public final void buildForm()
  {
    form = new Form("User Sign-in");
    statusItem = new StringItem("", "Please enter your account details.");
    accountField.setString("");
    // Add items to the form
    form.append(statusItem);
    form.append(accountField);
    form.append(passwordField);
    form.append(promoField);
    // Add commands to the form
    form.addCommand(submitCommand);
    form.addCommand(resetCommand);
    form.addCommand(exitCommand);
    // Set the form's command listener
    form.setCommandListener(this);
  }
  
  public final String getAccount()
  {
    return accountField.getString();
  }
  public final void setAccount(String account)
  {
    accountField.setString(account);
  }
  
  public final Hashtable buildLoginParams()
  {
    String account = accountField.getString();
    int dev = Config.getInt("HANDANGO::DEVICEID", 25);
    String url = 
      baseUrl +
      "?u=" + uid +
      "&vid=" + vid +
      "&d=" + device +
      "&hw=" + hardware +
      "&vuid=" + account +
      "&did=" + dev +
      "&uname=" + UrlEncoder.encode(accountField.getString()) +
      "&pwd=" + UrlEncoder.encode(passwordField.getString()) +
      "&promocode=" + UrlEncoder.encode(promoField.getString());
    Hashtable params = new Hashtable();
    String type = "handangoLogin";
    params.put("url", url);
    params.put("video", type);
    params.put("callback", type);
    // Log only the part of the URL before the password
    if (debug)
      debugLog("URL:[" + url.substring(0, url.indexOf("&pwd=")) + "]");
    return params;
  }
  
  /**
   * Checks the result of the login
   *
   * @return   2 if the credentials were accepted, otherwise 3
   */
  public final int checkCredentials()
  {
    if (Config.getBoolean("sys.carriermodule.credentialsValid", false))
    {
      return 2;
    }
    else
    {
      if (statusItem != null)
          statusItem.setText("There was a problem with your log-in. Please check your login information and try again.");
    }
    return 3;
  }
  /* Validate the account field of the form; if it is empty,
   * the user is notified and the form is not submitted.
   */
  private boolean validateForm()
  {
    if (accountField!=null)
    {
      // Check the account name, write error string if it's empty
      if (accountField.getString().equals(""))
      {
        statusItem.setText("Please fill out the form properly before clicking submit.");
        return false;
      }
      return true;
    }
    return false;
  }
  /**
   * Handles the submit, reset and exit commands
   */
  public final void commandAction(Command c, Displayable s)
  {
    if (c == submitCommand)
    {
      if (debug)
        debugLog("Submit");
      if (validateForm())
          controller.handleEvent(submitState, buildLoginParams());
      return;
    }
    else if (c == resetCommand)
    {
      if (debug)
        debugLog("Reset");
      accountField.setString("");
      passwordField.setString("");
      promoField.setString("");
      return;
    }
    else if (c == exitCommand)
    {
      controller.handleEvent(exitState, null);
    }
  }
}
