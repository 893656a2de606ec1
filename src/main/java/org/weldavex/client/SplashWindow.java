/*
 * Builds an undecorated startup window: a logo, a version line and a description stacked in a
 * white panel, with a one-line status label below it. All layout happens once, in the constructor
 * through init, and message() only replaces the status text afterwards. init never calls
 * setVisible, so showing and disposing the window is up to the caller.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public class SplashWindow extends JWindow
{
  /**
   * Kept as a field because it is the only component changed after construction, through
   * message().
   */
  private JLabel messageLabel = new JLabel(); // メッセージ表示ラベル

  public SplashWindow() {
    /* スプラッシュウィンドウのレイアウトと要素初期化 */
    init();
  }

  /**
   * Always returns true.
   */
  public boolean init() {
    /* ワークパネル */
    JPanel workPanel = new JPanel();
    workPanel.setLayout(new BorderLayout());
    workPanel.setBackground(Color.WHITE);
    // There is no bottom gap, so the description sits directly on the message panel.
    workPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));

    /* 各ラベルとロゴ */
    // INOHロゴ
    String imgName = "images/INOH_logo.gif";
    // The relative name is resolved against this class's package, so the image must sit at
    // org/weldavex/client/images/INOH_logo.gif on the classpath.
    ImageIcon logo = new ImageIcon(getClass().getResource(imgName));
    if (logo == null) {
      System.err.println("Failed to load " + imgName + ".");
    }

    /* INOHロゴ表示ラベル */
    JLabel logoLabel = new JLabel();
    logoLabel.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                        BorderFactory.createEmptyBorder(10,10,10,10)));
    logoLabel.setVerticalAlignment(SwingConstants.CENTER);
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    logoLabel.setIcon(logo);
    // The preferred sizes set here and below are what pack uses to size the window.
    logoLabel.setPreferredSize(new Dimension(420, 220));

    /* バージョン表示ラベル */
    JLabel versionLabel = new JLabel();
    versionLabel.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                           BorderFactory.createEmptyBorder(10,10,10,10)));
    versionLabel.setVerticalAlignment(SwingConstants.CENTER);
    versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    versionLabel.setText("INOH client Version 3.5.3 (2011/02/17)");
    versionLabel.setPreferredSize(new Dimension(420, 20));

    /* 説明文表示エリア */
    JTextArea descArea = new JTextArea();
    descArea.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                       BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    descArea.setEditable(false);
    descArea.setFont(new Font("SansSerif", Font.PLAIN, 13));
    // The fixed preferred height, together with word wrapping at the 480 width, keeps the window
    // height independent of the text length.
    descArea.setPreferredSize(new Dimension(480, 120));
    descArea.setLineWrap(true);
    descArea.setWrapStyleWord(true);
    descArea.setText("INOH (Integrating Network Objects with Hierarchies) is a pathway database of model organisms including human, mouse, rat and others.\nIn INOH, the term pathway refers to higher order functional knowledge such as relationships among multiple bio-molecules that constitute signal transduction pathways or biological events in general.");

    // The BorderLayout regions stack logo, version and description from top to bottom.
    workPanel.add(logoLabel, BorderLayout.NORTH);
    workPanel.add(versionLabel, BorderLayout.CENTER);
    workPanel.add(descArea, BorderLayout.SOUTH);

    /* メッセージ表示ラベル */
    messageLabel.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                           BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    messageLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    messageLabel.setPreferredSize(new Dimension(480, 20));

    /* メッセージ表示ラベルのコンテンツペイン */
    JPanel messagePanel = new JPanel();
    messagePanel.setBackground(Color.WHITE);
    messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    // JPanel's default FlowLayout centers the label at its 480-pixel preferred width.
    messagePanel.add(messageLabel);

    /* スプラッシュウィンドウのコンテンツペイン */
    Container spContentPane = getContentPane();
    spContentPane.setLayout(new BorderLayout());
    spContentPane.setBackground(Color.WHITE);
    spContentPane.add(workPanel, BorderLayout.CENTER);
    spContentPane.add(messagePanel, BorderLayout.SOUTH);

    setSize(new Dimension(520, 430));
    // pack sizes the window from the preferred sizes of its contents, so its final size comes from
    // those.
    pack();
    // A null argument centers the window on the screen.
    setLocationRelativeTo(null);
    return true;
  } /* end of init() */

  public void message(String messageText) {
    // Only the label text changes, and the layout built in init stays as it is.
    messageLabel.setText(messageText);
  } /* end of message() */

} /* end of class SplashWindow */
