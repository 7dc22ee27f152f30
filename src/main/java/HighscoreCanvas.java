/*
 * Draws the locally stored high-score table on a canvas and handles its commands: Back, Send, and
 * Clear with a yes/no confirmation form. Send and Clear are offered only when raftSettings[7] is 1
 * and the first entry's score is at least 1. updateTable re-applies that rule and records where
 * Back should lead. Send hands control to a new HighScoreRecords flow. A confirmed Clear empties
 * the record store, reloads parent.highscoreData and redraws the table.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * Displays the hiscore table and redirects send and clear commands.
 */

public class HighscoreCanvas extends Canvas implements CommandListener {

  private SEGameController parent;
  private SonyEricssonTextLabels seLabels;
  private Command backCommand;
  private Command clearCommand;
  private Command sendCommand;
  private Command yesCommand;
  private Command noCommand;
  private Command cancelCommand;
  private Form confirmationDialog;
  private HighScoreRecords highScoreRecords;
  private RaftRMS mRaftRMS;
  private Display display;
  /**
   * Chooses Back's target: true leads to the game-type menu, false to the main menu.
   */
  private boolean myReturn;

  public HighscoreCanvas(SEGameController pParent, SonyEricssonTextLabels pseLabels, RaftRMS pRMS, Display pDisplay) {

      myReturn = false;
      parent = pParent;
      seLabels = pseLabels;
      mRaftRMS = pRMS;
      display = pDisplay;

      backCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.BACK),
                                  Command.BACK,
                                  2);

      sendCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_SEND_TXT),
                                  Command.ITEM,
                                  2);

      clearCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.CLEAR),
                                  Command.ITEM,
                                  2);

      yesCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.YES),
                                  Command.OK,
                                  2);

      noCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.NO),
                                  Command.CANCEL,
                                  2);

      cancelCommand = new Command(seLabels.getTextLabel(
                                  seLabels.getCurrentLanguage(), SonyEricssonTextLabels.CANCEL),
                                  Command.CANCEL,
                                  2);

      addCommand(backCommand);
      // parent.highscoreData[i] holds a name, a river label index and a score as strings. A
      // non-numeric value here makes the constructor throw.
      if (Integer.parseInt(parent.raftSettings[7])==1 && Integer.parseInt(parent.highscoreData[0][2])>=1){
        addCommand(sendCommand);
      }
      if (Integer.parseInt(parent.raftSettings[7])==1 && Integer.parseInt(parent.highscoreData[0][2])>=1){
        addCommand(clearCommand);
      }

      confirmationDialog = new Form(seLabels.getTextLabel(
                                      seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_CLEAR_HIGHSCORES_TXT));
      StringItem str = new StringItem(null, seLabels.getTextLabel(
                                      seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_CLEAR_ALL_HIGHSCORESQ_TXT));
      str.setLayout(StringItem.LAYOUT_CENTER);
      confirmationDialog.append(str);
      confirmationDialog.addCommand(yesCommand);
      confirmationDialog.addCommand(noCommand);
      confirmationDialog.setCommandListener(this);

      setCommandListener(this);
  }

  public void updateTable(boolean pMyReturn){
    // Removing both commands first means that repeated calls leave at most one copy of each, and
    // that they disappear once the condition fails.
    removeCommand(sendCommand);
    removeCommand(clearCommand);

    if (Integer.parseInt(parent.raftSettings[7])==1 && Integer.parseInt(parent.highscoreData[0][2])>=1){
      addCommand(sendCommand);
    }
    if (Integer.parseInt(parent.raftSettings[7])==1 && Integer.parseInt(parent.highscoreData[0][2])>=1){
      addCommand(clearCommand);
    }
    myReturn = pMyReturn;
  }

  private void sendHighscore(){
    // The new object shows its own login form at once, replacing this canvas on the display.
    highScoreRecords = new HighScoreRecords(parent, display, seLabels, parent.pAdress, mRaftRMS);
  }

  private void clearHighscore(){
    mRaftRMS.clearHighscore();
    // Data is reloaded from the record store, so the table and the command check both see the
    // cleared state.
    parent.highscoreData = mRaftRMS.getHighscoreData();
  }

  private void getConfirmation(){
    display.setCurrent(confirmationDialog);
  }

  public void paint(Graphics g) {

    //Raft image in the bottom right corner
    int imageOffsetX = getWidth() - 64 - 10;
    // The 64x64 image box sits 10 px from the right edge and 4 px below the bottom. The clip set
    // next restricts drawing to that box.
    int imageOffsetY = getHeight() - 64 + 4;

    Font tableFont = Font.getFont(Font.FACE_SYSTEM,
                                   Font.STYLE_BOLD,
                                   Font.SIZE_MEDIUM);

    g.setColor(0x004380bc);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setClip(imageOffsetX, imageOffsetY, 64, 64);
    // Offsetting the image by (-256, -384) shows the 64x64 region at (256, 384) of the shared raft
    // image inside the clipped box.
    g.drawImage(RaftingCanvas.raftImage, imageOffsetX-256, imageOffsetY-384, Graphics.TOP|Graphics.LEFT);

    // The clip is reset to the whole canvas; otherwise the table text would be cut to the image
    // box.
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0x00ffffff);
    g.setFont(tableFont);

    //Add headers
    int startpos = tableFont.getHeight()+2;
    String rowText = seLabels.getTextLabel(
                                        seLabels.getCurrentLanguage(), SonyEricssonTextLabels.HS_SIGN);
    // The river column starts 19 px after the width of the sign header.
    int diffOffset = tableFont.stringWidth(rowText)+4+15;
    g.drawString(rowText,
                    5,
                    startpos,
                    Graphics.TOP|Graphics.LEFT);
    rowText = seLabels.getTextLabel(
                                        seLabels.getCurrentLanguage(), SonyEricssonTextLabels.HS_RIVER);
    int scoreOffset = tableFont.stringWidth(rowText)+diffOffset+5;
    g.drawString(rowText,
                    diffOffset,
                    startpos,
                    Graphics.TOP|Graphics.LEFT);
    rowText = seLabels.getTextLabel(
                                        seLabels.getCurrentLanguage(), SonyEricssonTextLabels.SCORE);
    g.drawString(rowText,
                    getWidth()-5,
                    startpos,
                    Graphics.TOP|Graphics.RIGHT);

    //Draw line
    g.drawLine(3,
               startpos*2+2,
               getWidth()-3,
               startpos*2+2);

    //Add table data
    int yOffset = startpos*2 + 4;
    for (int i = 0; i<parent.highscoreData.length; i++){
      int d = Integer.parseInt(parent.highscoreData[i][1]);
      // Rows with a river index of 0 or less are skipped. Because y uses the table index i, a
      // skipped row leaves a blank gap.
      if (d>0){
          //Draw name
          g.drawString(parent.highscoreData[i][0],
                      5,
                      yOffset+i*startpos,
                      Graphics.TOP|Graphics.LEFT);
          //Draw difficulty
          g.drawString(seLabels.getTextLabel(
                                        seLabels.getCurrentLanguage(), d+SonyEricssonTextLabels.RIVER1_SHORT-SonyEricssonTextLabels.RIVER1),
                      diffOffset,
                      yOffset+i*startpos,
                      Graphics.TOP|Graphics.LEFT);
          //Draw score
          g.drawString(parent.highscoreData[i][2],
                      getWidth()-5,
                      yOffset+i*startpos,
                      Graphics.TOP|Graphics.RIGHT);
      }
    }
  }

  public void commandAction(Command c, Displayable d) {
    if (c == backCommand){
      // Back's target is the myReturn value set by the last updateTable call, or false if
      // updateTable has never been called.
      if (myReturn){
        parent.setGametypeMenu();
      }
      else{
        parent.setMainMenu();
      }
    }
    else if (c == sendCommand){
      sendHighscore();
    }
    else if (c == clearCommand){
      getConfirmation();
    }
    else if (c == yesCommand){
      clearHighscore();
      // Re-checking the commands drops Send and Clear if the cleared table no longer meets the
      // rule, before the canvas is shown again.
      updateTable(myReturn);
      display.setCurrent(this); //update screen
    }
    else if (c == noCommand){
      display.setCurrent(this); //re-show screen
    }
  }
}
