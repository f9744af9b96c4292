/*
 * Shows an undecorated, non-resizable window that paints the JVM splash screen's image as its
 * background and lays a close label, a version label, a status line, a remaining-time line and a
 * progress bar over it. The constructor builds, packs, centers and shows the frame. Callers then
 * drive it through the text setters, setIndeterminate and setProgressBarValue, and the last two
 * mirror their state to the OS taskbar where it supports them. Left-button drags on the background
 * move the window, and the first paint moves it onto the splash screen's rectangle when the UI is
 * unscaled, so the frame takes the splash screen's place.
 */
package com.lorrevan.updater;

import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.sysinfo.SystemInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The suppressed SpotBugs patterns cover the single-space placeholder label text and setting the
 * progress bar's preferred size from its own getter.
 */
@SuppressFBWarnings(
    value = {"S508C_NON_TRANSLATABLE_STRING", "SGSU_SUSPICIOUS_GETTER_SETTER_USE"},
    justification = "It's a blank string, no need to translate")
public class LoadingWindow extends JFrame {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(LoadingWindow.class);

    @Nonnull private final JProgressBar progressBar;
    // Null when the platform has no taskbar support; every taskbar call below checks for null and
    // for the specific feature first.
    @Nullable private final Taskbar taskbar;
    @Nonnull private final JLabel information;
    @Nonnull private final JLabel remainingDownloadTime;

    // Read in the constructor and applied at most once, on the first paint.
    private final Rectangle splashScreenBounds;

    // Starts false and is set on the first paint, so the splash bounds are never reapplied after
    // the user has dragged the window.
    private boolean painted;

    public LoadingWindow(@Nonnull ClientUpdaterVersion clientUpdaterVersion) {
        Preconditions2.checkNotNullWithDefaultMessage(clientUpdaterVersion, "clientUpdaterVersion");

        // The 0..100 range matches the percentage that UpdateHandlerImpl computes and that
        // setProgressBarValue also passes to the taskbar.
        this.progressBar = new JProgressBar(0, 100);
        // A single space rather than an empty string, so the label already has one line of text
        // height when the frame is packed.
        this.information = new JLabel(" ");
        this.remainingDownloadTime = new JLabel("", SwingConstants.RIGHT);

        setResizable(false);
        setUndecorated(true);
        setTitle("iTrack (v" + clientUpdaterVersion.intValue() + ')');
        // Closing the frame ends the whole JVM, just as the close label does.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setWindowIcon();
        if (Taskbar.isTaskbarSupported()) {
            // Assigned before the setIndeterminate calls below, because that method reads this
            // field to update the taskbar state.
            this.taskbar = Taskbar.getTaskbar();
        } else {
            this.taskbar = null;
        }

        information.setForeground(Color.WHITE);
        remainingDownloadTime.setForeground(Color.WHITE);

        UIManager.put("ProgressBar.repaintInterval", 15); // 15 ms repaint interval

        // Fix the preferred size as measured in determinate mode, then show the progress bar as indeterminate.
        setIndeterminate(false);
        progressBar.setPreferredSize(progressBar.getPreferredSize());
        // setIndeterminate is final, so calling it from the constructor cannot reach a subclass
        // override.
        setIndeterminate(true);

        // Expects the JVM to have been started with a splash screen: its image URL supplies the
        // background and its bounds are reused on first paint.
        SplashScreen splashScreen = SplashScreen.getSplashScreen();
        BufferedImage logoImage = loadLogoImage(splashScreen.getImageURL());
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                // A scale above 1 means the logo is being enlarged, for example on a HiDPI
                // display, so bilinear interpolation keeps it from looking blocky; at 1:1 the
                // image is drawn pixel for pixel.
                if (g2.getTransform().getScaleX() > 1) {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }
                g2.drawImage(logoImage, 0, 0, null);
            }
        };
        // The panel's preferred size equals the image size, so after pack the window is exactly as
        // large as the logo drawn at the origin.
        panel.setPreferredSize(new Dimension(logoImage.getWidth(), logoImage.getHeight()));
        panel.setLayout(new GridBagLayout());
        // Moves the window by the mouse's screen-space movement between events. Example: press at
        // (100,100), drag to (110,95), and the window moves by (+10,-5); that point then becomes
        // the new start.
        MouseAdapter mouseDragHandler = new MouseAdapter() {
            int xstart;
            int ystart;
            boolean dragged;

            @Override
            public void mousePressed(MouseEvent e) {
                // Only the left button starts a drag.
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                xstart = e.getXOnScreen();
                ystart = e.getYOnScreen();
                dragged = true;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Ignores motion that did not begin with a left-button press on the panel.
                if (!dragged) {
                    return;
                }

                int x = e.getXOnScreen();
                int y = e.getYOnScreen();
                int dx = x - xstart;
                int dy = y - ystart;
                if (dx != 0 || dy != 0) {
                    setLocation(LoadingWindow.this.getX() + dx, LoadingWindow.this.getY() + dy);
                }
                // Resetting the start to the current point makes each move relative to the
                // previous event, so deltas are not added up twice.
                xstart = x;
                ystart = y;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                dragged = false;
            }
        };
        // Both registrations are needed: press and release arrive as mouse events, while drags
        // arrive only as mouse-motion events.
        panel.addMouseListener(mouseDragHandler);
        panel.addMouseMotionListener(mouseDragHandler);

        // One constraints object is reused for every add; GridBagLayout copies it on each add, so
        // changing fields afterwards affects only later components.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);

        // close button
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        // Row 0 spans both columns and is anchored top-right.
        panel.add(createCloseButton(), gbc);

        // version label
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        // Row 1 takes all spare width and height (weights of 1), which pushes the close label to
        // the top and the status rows and progress bar to the bottom.
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 20, 5);
        JLabel versionLabel = new JLabel("v" + clientUpdaterVersion.intValue());
        versionLabel.setForeground(Color.WHITE);
        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        versionLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        panel.add(versionLabel, gbc);

        // information bar
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridy = 2;
        // Row 2 is split: the status text gets no extra width, and the right-aligned
        // remaining-time label in column 1 absorbs it.
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        panel.add(information, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(remainingDownloadTime, gbc);

        // progress bar
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.gridy = 3;
        // The progress bar spans both columns in row 3 and keeps the BOTH fill set earlier, so it
        // stretches to full width.
        panel.add(progressBar, gbc);

        setContentPane(panel);

        splashScreenBounds = splashScreen.getBounds();
        pack();
        // Centered as a fallback; on an unscaled UI the first paint replaces this position with
        // the splash rectangle.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void setInformationText(@Nonnull String text) {
        Preconditions2.checkNotNullWithDefaultMessage(text, "text");
        logger.info("information text: {}", text);
        information.setText(text);
    }

    public void setRemainingDownloadTimeText(@Nonnull String text) {
        Preconditions2.checkNotNullWithDefaultMessage(text, "text");
        logger.debug("remainingDownloadTimeText: {}", text);
        remainingDownloadTime.setText(text);
    }

    public void setProgressBarValue(int value) {
        // Identical values return early; since progress arrives as rounded percentages, many
        // successive calls carry the same number and skip the taskbar and sync work.
        if (progressBar.getValue() == value) {
            return;
        }

        progressBar.setValue(value);
        if (taskbar != null && taskbar.isSupported(Taskbar.Feature.PROGRESS_VALUE_WINDOW)) {
            // The taskbar gets the same 0..100 value as the bar.
            taskbar.setWindowProgressValue(this, value);
        }
        if (!SystemInfo.getInstance().isWindows()) {
            // Flush pending graphics so the progress bar repaints promptly on non-Windows platforms.
            Toolkit.getDefaultToolkit().sync();
        }
    }

    public final void setIndeterminate(boolean indeterminate) {
        // The percentage string is painted only in determinate mode, where it has a meaningful
        // value.
        progressBar.setStringPainted(!indeterminate);
        progressBar.setIndeterminate(indeterminate);
        if (taskbar != null && taskbar.isSupported(Taskbar.Feature.PROGRESS_STATE_WINDOW)) {
            taskbar.setWindowProgressState(this, indeterminate ? Taskbar.State.INDETERMINATE : Taskbar.State.NORMAL);
        }
    }

    // Returns a label that shows the classpath image closebutton.png with a hand cursor; any click
    // on it ends the JVM with status 0.
    private Component createCloseButton() {
        ClassLoader classLoader = LoadingWindow.class.getClassLoader();
        URL iconUrl = classLoader.getResource("closebutton.png");
        JLabel closeButton = new JLabel(new ImageIcon(iconUrl));
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            @SuppressFBWarnings(
                value = {"DM_EXIT"},
                justification = "window was closed by the user")
            public void mouseClicked(MouseEvent e) {
                System.exit(0);
            }
        });
        return closeButton;
    }

    private void setWindowIcon() {
        ClassLoader classLoader = LoadingWindow.class.getClassLoader();
        // Each size is looked up as icon-<size>.png on the classpath; missing ones are logged and
        // skipped, so the OS may receive fewer icons or none.
        int[] iconSizes = {16, 20, 24, 32, 40, 48, 64};
        List<Image> icons = new ArrayList<>(iconSizes.length);
        for (int size : iconSizes) {
            String fileName = "icon-" + size + ".png";
            URL imageIconUrl = classLoader.getResource(fileName);
            if (imageIconUrl != null) {
                ImageIcon imageIcon = new ImageIcon(imageIconUrl);
                icons.add(imageIcon.getImage());
            } else {
                logger.error("Could not find icon image: {}", fileName);
            }
        }
        setIconImages(icons);
    }

    // Turns the checked IOException into an unchecked one, so an unreadable logo aborts the
    // constructor.
    private static BufferedImage loadLogoImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not find logo image: " + url, e);
        }
    }

    public void hideProgressBar() {
        progressBar.setVisible(false);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // On the first paint, take over the bounds of the splash screen.
        if (painted) {
            return;
        }
        painted = true;

        // Only set the bounds directly if the UI is not scaled.
        AffineTransform transform = ((Graphics2D) g).getTransform();
        // A scale other than 1 on either axis counts as scaled; in that case the packed, centered
        // placement is kept.
        boolean uiScaled = transform.getScaleX() != 1 || transform.getScaleY() != 1;

        if (!uiScaled) {
            // Replaces both the packed size and the centered location with the splash screen's
            // rectangle, so the frame appears exactly where the splash was.
            setBounds(splashScreenBounds);
        }
    }
}
