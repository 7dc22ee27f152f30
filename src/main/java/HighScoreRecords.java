/*
 * Drives the online high-score submission as a chain of MIDP forms: login, sending, then a
 * cancelled, success, failure or auth-error screen, plus a help screen. The constructor builds the
 * commands and shows the login form. OK on login starts a RaftSender thread with a form-feed
 * separated request built from the login fields and the parent's highscoreData. initSendSuccess,
 * initSendFailed, initAuthError and initCancelSend are public, and the sender is handed this
 * object. activeDisplay records which form is showing, so commandAction can tell what a shared
 * command such as okCommand means.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class HighScoreRecords implements CommandListener{

  private SEGameController parent;
  private Display display;
  private RaftSender raftSender;

  private Command yesCommand;
  private Command noCommand;
  private Command clearCommand;
  private Command okCommand;
  private Command cancelCommand;
  private Command sendCommand;
  private Command backCommand;
  private Command helpCommand;

  private TextField userNameTF;
  private TextField passwordTF;

  private String pUsername;
  private String pPassword;
  private String pAdress;

  /**
   * Which form is showing: 1 login, 2 sending, 3 cancelled, 4 success, 5 failed, 6 auth error, 7
   * help. It is set to 0 just before the next form's init method sets its own value.
   */
  private int activeDisplay;

  private SonyEricssonTextLabels sonyEricssonTextLabels;
  private RaftRMS raftRMS;

  private Form loginF;

  public HighScoreRecords(SEGameController pParent, Display pDisplay, SonyEricssonTextLabels pSonyEricssonTextLabels, String pActiveServer, RaftRMS pRaftRMS) {

    parent = pParent;
    display = pDisplay;
    pAdress = pActiveServer;
    raftRMS = pRaftRMS;
    sonyEricssonTextLabels = pSonyEricssonTextLabels;

    backCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.BACK),
                            Command.BACK,
                            2);


    yesCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.YES),
                            Command.OK,
                            2);

    noCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.NO),
                            Command.CANCEL,
                            2);

    clearCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.CLEAR),
                            Command.ITEM,
                            2);

    okCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.OK),
                            Command.OK,
                            2);

    cancelCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.CANCEL),
                            Command.BACK,
                            2);

    sendCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.BACK),
                            Command.ITEM,
                            2);

    helpCommand = new Command(
                            sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HELP),
                            Command.ITEM,
                            2);

    // The login form is shown as soon as the object is built, so creating the object starts the
    // flow.
    initLogin();
  }

  private void initLogin(){
    loginF = new Form(sonyEricssonTextLabels.getTextLabel(
                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_TXT)); //"Login"

    //Login prompt
    StringItem loginP = new StringItem(null, parent.raftSettings[4]);
    // raftSettings[4] is the prompt text and raftSettings[6] the last user name. A stored name
    // shorter than 2 characters is treated as none, so the field starts empty.
    String lastUser = parent.raftSettings[6];
    if (lastUser.length() < 2){
      lastUser = "";
    }

    userNameTF = new TextField(sonyEricssonTextLabels.getTextLabel(  //"Email:"
                          sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_USERNAME_TXT),
                          lastUser,
                          40,
                          TextField.ANY);

    passwordTF = new TextField(sonyEricssonTextLabels.getTextLabel(  //"Password:"
                          sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_PASSWORD_TXT),
                                "",
                                40,
                                TextField.PASSWORD);

    loginF.append(loginP);
    loginF.append(userNameTF);
    loginF.append(passwordTF);

    loginF.addCommand(okCommand);
    loginF.addCommand(helpCommand);
    loginF.addCommand(cancelCommand);
    loginF.setCommandListener(this);

    // Set before setCurrent so that any command from the new form is routed to case 1.
    activeDisplay = 1; //Login form is active
    display.setCurrent(loginF);
  }

  private void initSending(){
    Form sendF = new Form(sonyEricssonTextLabels.getTextLabel(
                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_SEND_HIGHSCORES_TXT)); //"Sending"
    StringItem ss = new StringItem(null, sonyEricssonTextLabels.getTextLabel(
                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_SENDING_HIGHSCORES_FUNDOWNLOAD_TXT));
    ss.setLayout(StringItem.LAYOUT_CENTER);
    sendF.append(ss);
    sendF.addCommand(cancelCommand);
    sendF.setCommandListener(this);

    activeDisplay = 2; //Sending form is active
    // The sending form is shown before the worker thread starts, so Cancel is available while the
    // request runs.
    display.setCurrent(sendF);

    //Send highscores on a new Thread
    raftSender = new RaftSender(getFormatedString(), pAdress, this,
                                sonyEricssonTextLabels.getTextLabel( //Current lang code
                                        sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HS_LANG_CODE));
    // The request string is built now, from the text fields as they are at this moment.
    raftSender.start();
  }

  public void initCancelSend(){
    Form cancelF = new Form(sonyEricssonTextLabels.getTextLabel(  //"Canceled"
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_SEND_CANCELLED_TXT));
    StringItem cs = new StringItem(null, sonyEricssonTextLabels.getTextLabel(  //"Highscore sending canceled"
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_SEND_CANCELLED_DETAILS_TXT));
    cs.setLayout(StringItem.LAYOUT_CENTER);
    cancelF.append(cs);
    cancelF.addCommand(okCommand);
    cancelF.setCommandListener(this);

    activeDisplay = 3; //Send form is active
    display.setCurrent(cancelF);
  }

  /**
   * Stores the returned key, the login message, the help text and the entered user name in the
   * record store. It then reloads the parent's settings, so raftSettings[4], [5] and [6] reflect
   * them on the next login.
   */
  public void initSendSuccess(String pKey, String pRank, String pRiver, String pLoginMessage, String pLoginHelp){
    //Store the new parameters

    //Update the RMS record with the new key
    RaftRMS.setKey(pKey, pLoginMessage, pLoginHelp, userNameTF.getString());
    parent.loadSettings();

    Form sendSucces = new Form(sonyEricssonTextLabels.getTextLabel(  //"Success"
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HEADER_SENDOK));
    StringItem ss = new StringItem(null,
                                   formatResponse(pRank,
                                                  pRiver,
                                                  sonyEricssonTextLabels.getTextLabel(
                                                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_HIGHSCORE_RESPONSE_TXT)));
                                                  //"<x> has been stored in <y>."
    ss.setLayout(StringItem.LAYOUT_CENTER);
    sendSucces.append(ss);
    sendSucces.addCommand(okCommand);
    sendSucces.setCommandListener(this);

    activeDisplay = 4; //Success form is active
    display.setCurrent(sendSucces);
  }

  private String formatResponse(String pRank, String pRiver, String pFormat){
      System.out.println("Parse int:"+pRiver);
      StringBuffer sb = new StringBuffer();
      // The format must contain two '<' markers. The output is the text before the first '<', then
      // the rank, then the text between the first '>' and the second '<', then the river label.
      // Anything from the second '<' onward is dropped.
      int gPos = pFormat.indexOf('<');
      sb.append(pFormat.substring(0, gPos));
      sb.append(pRank);
      int xPos = pFormat.indexOf('>', gPos);
      int yPos = pFormat.indexOf('<', xPos);
      sb.append(pFormat.substring(xPos+1, yPos));
      // Converts the server's river number to a label index: server river 11 maps to RIVER1 and 12
      // to RIVER1+1. This is the inverse of the mapping in getFormatedString. A non-numeric value
      // makes parseInt throw.
      int r = Integer.parseInt(pRiver);
      r = r-11;
      r = r+SonyEricssonTextLabels.RIVER1;
      int i = sonyEricssonTextLabels.getCurrentLanguage();
      String rText = sonyEricssonTextLabels.getTextLabel(i, r);
      sb.append(rText);
      return sb.toString();
  }

  public void initSendFailed(){
    Form sendFail = new Form(sonyEricssonTextLabels.getTextLabel(  //"Failed"
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HEADER_SENDFAIL));
    StringItem ss = new StringItem(null,
                                   sonyEricssonTextLabels.getTextLabel(  //"Failed to store your highscore."
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_SEND_FAILED_TXT));
    ss.setLayout(StringItem.LAYOUT_CENTER);
    sendFail.append(ss);
    sendFail.addCommand(okCommand);
    sendFail.setCommandListener(this);

    activeDisplay = 5; //Failed form is active
    display.setCurrent(sendFail);
  }

  public void initAuthError(){
    Form authError = new Form(sonyEricssonTextLabels.getTextLabel(  //"Auth. error"
                                    sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HEADER_AUTHFAIL));
    StringItem ss = new StringItem(null,sonyEricssonTextLabels.getTextLabel(  //"Authentication error. Re-login?"
                                  sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_ERROR_TXT));
    ss.setLayout(StringItem.LAYOUT_CENTER);
    authError.append(ss);
    authError.addCommand(yesCommand);
    authError.addCommand(noCommand);
    authError.setCommandListener(this);

    activeDisplay = 6; //Auth. error form is active
    display.setCurrent(authError);
  }

  private void showHelp(){
    Form helpContent = new Form(sonyEricssonTextLabels.getTextLabel(
                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HELP));
    helpContent.append(new StringItem(null, parent.raftSettings[5]));
    helpContent.addCommand(backCommand);
    helpContent.setCommandListener(this);

    activeDisplay = 7;
    display.setCurrent(helpContent);
  }

  private String getPhoneModel(String pTotalModel){
    // Removes every space, cuts at the first '/', and drops everything up to and including the
    // 12-character maker prefix searched for below. For example, "AB 12/C" gives "AB12/C" and then
    // "AB12".
    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < pTotalModel.length(); i++){
      if (pTotalModel.charAt(i)!=' ')
        tmp.append(pTotalModel.charAt(i));
    }
    String phoneModel = tmp.toString();
    int slashPos = phoneModel.indexOf("/");
    if (slashPos>=0){
      phoneModel = phoneModel.substring(0, slashPos);
    }
    int SonyPos = phoneModel.indexOf("SonyEricsson");
    if (SonyPos>=0){
      phoneModel = phoneModel.substring(SonyPos+12, phoneModel.length());
    }
    return phoneModel;
  }

  /**
   * Builds the request as key=value fields, each followed by a form-feed: version, serial key
   * code, model, MIDlet name and version, user, password and language. Then come n, d, s and l for
   * each stored entry, then ng, the count sent. The key field comes last.
   */
  private String getFormatedString(){
    StringBuffer sb = new StringBuffer();
    sb.append("v=");

    sb.append("11");

    //Add device serial id
    sb.append("\f");
    sb.append("srl=");
    sb.append(parent.sKeyCode);

    //Add model
    sb.append("\f");
    sb.append("m=");
    sb.append(getPhoneModel(System.getProperty("microedition.platform")));

    //Add game name
    sb.append("\f");
    sb.append("gn=");
    sb.append(parent.getAppProperty("MIDlet-Name"));

    //Add game version (records)
    sb.append("\f");
    sb.append("gv=");
    sb.append(parent.getAppProperty("MIDlet-Version"));

    //Add username
    sb.append("\f");
    sb.append("usr=");
    sb.append(userNameTF.getString());

    //Add password
    sb.append("\f");
    sb.append("pwd=");
    sb.append(passwordTF.getString());

    //Add language
    sb.append("\f");
    sb.append("lang=");
    sb.append(sonyEricssonTextLabels.getTextLabel(
                                sonyEricssonTextLabels.getCurrentLanguage(), SonyEricssonTextLabels.HS_LANG_CODE));

    //Add the highscores
    //First the names
    int noOfRecords = 0;
    for (int i = 0; i < parent.highscoreData.length; i++){
      // Only entries with a score above 0 are sent. They keep their table index as a suffix, so
      // the suffixes can have gaps (n0, n2).
      if (Integer.parseInt(parent.highscoreData[i][2])>0){
        sb.append("\f");
        sb.append("n"+ i);
        sb.append("=");
        sb.append(parent.highscoreData[i][0]);
        //Then difficulty
        sb.append("\f");
        sb.append("d"+ i);
        sb.append("=");
        // Turns the stored label index back into the server's river number: RIVER1 becomes 11,
        // RIVER1+1 becomes 12.
        sb.append(Integer.parseInt(parent.highscoreData[i][1])-SonyEricssonTextLabels.RIVER1+11);
        //Then score
        sb.append("\f");
        sb.append("s"+ i);
        sb.append("=");
        sb.append(parent.highscoreData[i][2]);
        //Then level
        sb.append("\f");
        sb.append("l"+ i);
        sb.append("=0");
        noOfRecords++;
      }
    }

    //Set the number of records sent
    sb.append("\f");
    sb.append("ng=");
    sb.append(noOfRecords);

    //Add key
    sb.append("\f");
    // The checksum covers everything built so far, including the form-feed just appended, but not
    // the "key=" field itself.
    String key = getKey(sb.toString());
    sb.append("key=");
    sb.append(key);
    sb.append("\f");
    return sb.toString();
  }

  private String getKey(String pInput){
    // Adds up the character codes of the input; for example, "AB" gives 65+66=131.
    int sum = 0;
    for (int i = 0; i < pInput.length(); i++){
      sum = sum + pInput.charAt(i);
    }

    String sumS = "" + sum;

    StringBuffer altS = new StringBuffer();
    //Digit substitution map, one entry per decimal digit
    char[] saltMap = new char[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};


    // Each decimal digit of the sum is written preceded by the saltMap character indexed by that
    // digit. A 3-digit sum therefore yields 6 characters.
    for (int i = 0; i < sumS.length(); i++){
      altS.append(saltMap[Integer.parseInt(sumS.substring(i, i+1))]);
      altS.append(sumS.charAt(i));
    }

    int sum2 = 0;

    String altS2 = new String(altS.toString());
    // Adds the digit values of every character in the interleaved string, so each saltMap entry
    // must be a decimal digit or parseInt throws.
    for (int i = 0; i < altS.length(); i++){
      sum2 = sum2 + Integer.parseInt(altS2.substring(i, i+1));
    }

    String ret;
    // Results above 99 are written as they are. Otherwise one "0" is prepended, so 45 becomes
    // "045" but 7 becomes only "07".
    if (sum2>99){
      ret = "" +sum2 + altS;
    }
    else{
      ret = "0" + sum2 + altS;
    }
    return ret;
  }

  public void commandAction(Command pCom, Displayable pD) {
    // Commands are interpreted by the current form. Each branch resets activeDisplay before moving
    // on, so a stray command from a stale form matches no case.
    switch(activeDisplay){
      case 1: //Login form is active
        System.out.println(userNameTF.getString());
        if (pCom == cancelCommand) {
          activeDisplay = 0; //nil
          parent.setMainMenu();
        }
        else if (pCom == okCommand){
            activeDisplay = 0; //nil
            initSending();
        }
        else if (pCom == helpCommand){
          activeDisplay = 0; //nil
          showHelp();
        }
      break;

      case 2: //Sending form is active
        if (pCom == cancelCommand){
          // Stops the worker thread before the cancelled screen is shown.
          raftSender.stop();
          activeDisplay = 0;
          initCancelSend();
        }
      break;

      case 3: //Canceled form is active
        if (pCom == okCommand){
            activeDisplay = 0;
            parent.setMainMenu();
         }
      break;

      case 4: //Send success form is active
        if (pCom == okCommand){
            activeDisplay = 0;
            parent.setMainMenu();
        }
      break;

      case 5: //Send failed form is active
        if (pCom == okCommand){
            activeDisplay = 0;
            parent.setMainMenu();
        }
      break;

      case 6: //Auth. error form is active
        if (pCom == yesCommand){
            activeDisplay = 0;
            // Answering yes shows a fresh login form.
            initLogin();
        }
        else if (pCom == noCommand){
          activeDisplay = 0;
          parent.setMainMenu();
        }
      break;

      case 7: //Help is active
        // Back from help rebuilds the login form, so the text typed before opening help is lost.
        if (pCom == backCommand){
            activeDisplay = 0;
            initLogin();
        }
      default:
    }
  }
}
