package uty;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The progress window: the step being worked on, a bar from 0 to 100 and the log, which is also
 * printed.
 */
public class Video extends JFrame {
	private JLabel label = new JLabel(" ");
	private JProgressBar barra = new JProgressBar(0, 100);
	private JTextArea log = new JTextArea(20, 80);

	public Video(RigaComando rc) {
		// The title carries the user, so windows of different users can be told apart.
		super("Cassetto Previdenziale - " + rc.utente);
		barra.setStringPainted(true);
		log.setEditable(false);
		add(label, BorderLayout.NORTH);
		add(barra, BorderLayout.SOUTH);
		add(new JScrollPane(log), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
	}

	public void videolog(String testo) {
		// Also printed, so the log reaches standard output even when no window is shown.
		System.out.println(testo);
		log.append(testo + "\n");
		// Moving the caret to the end keeps the scroll pane on the newest line.
		log.setCaretPosition(log.getDocument().getLength());
	}

	public void settalabel(String testo) {
		label.setText(testo);
	}

	public void avanza(int n) {
		// JProgressBar clamps to 0..100, so steps that go past 100 leave the bar at 100.
		barra.setValue(barra.getValue() + n);
	}

	/**
	 * The bar shows how far the records of a step have gone: record recn of those worth inc each.
	 */
	public void avanza(int recn, float inc) {
		// Sets the bar, it does not add. For example, record 5 at 2.5 each gives (int) 12.5 = 12.
		barra.setValue((int) (recn * inc));
	}

	public int getbarra() {
		return barra.getValue();
	}

	public void setbarra(int valore) {
		barra.setValue(valore);
	}
}
