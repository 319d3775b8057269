/*
 * Shows a captcha image in a dialog and stores the user's choice in status, for the caller to read
 * once the dialog is hidden. Every button and the window close go through chiudi(), so in this
 * class status is set before each hide. A modal dialog blocks the caller's setVisible(true) until
 * then.
 */
package uty;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the user for the code of a captcha image. Status 1: confirmed (with a code), 2: a new image,
 * 3: cancelled or closed.
 */
public class CaptchaRequest extends JDialog {
	/**
	 * Stays 0 until the user acts. setStatus() lets a caller reset it before showing the dialog
	 * again.
	 */
	private int status = 0;
	private JLabel immagine = new JLabel();
	private JTextField captcha = new JTextField(12);

	public CaptchaRequest(Frame owner, boolean modal) {
		super(owner, "Codice di controllo", modal);
		JButton conferma = new JButton("Conferma");
		JButton nuova = new JButton("Nuova immagine");
		JButton annulla = new JButton("Annulla");
		conferma.addActionListener(e -> {
			// A blank code does nothing, so status 1 always comes with a non-blank code.
			if (!captcha.getText().trim().isEmpty()) {
				chiudi(1);
			}
		});
		nuova.addActionListener(e -> chiudi(2));
		annulla.addActionListener(e -> chiudi(3));
		// The listener below handles the window close, so closing counts as cancel (3) instead of
		// just hiding the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				chiudi(3);
			}
		});
		JPanel pulsanti = new JPanel(new FlowLayout());
		pulsanti.add(conferma);
		pulsanti.add(nuova);
		pulsanti.add(annulla);
		add(immagine, BorderLayout.NORTH);
		add(captcha, BorderLayout.CENTER);
		add(pulsanti, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(conferma);
	}

	private void chiudi(int stato) {
		status = stato;
		setVisible(false);
	}

	/**
	 * Shows the image; the stream is read to its end, so the connection it comes from is free again.
	 */
	public void loadimage(InputStream is) throws IOException {
		// Reads all the bytes first. ImageIO.read returns null for data it cannot decode, and that
		// null is turned into an IOException.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(is.readAllBytes()));
		if (img == null) {
			throw new IOException("Immagine captcha non leggibile");
		}
		immagine.setIcon(new ImageIcon(img));
		pack();
		setLocationRelativeTo(null);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setCaptcha(String testo) {
		captcha.setText(testo);
	}

	public String getCaptcha() {
		return captcha.getText().trim();
	}
}
