/*
 * Shows a titled dialog with one centred message and an OK button that disposes it. The
 * constructor itself makes the dialog visible, so when modal is true the call blocks until OK is
 * pressed.
 */
package kdp.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog showing one message with an OK button that closes it.
 */
public class MsgBox extends JDialog {
	private static final long serialVersionUID = 1L;

	public MsgBox(Frame parent, String message, boolean modal) {
		super(parent, "Message", modal);
		JLabel label = new JLabel(message, JLabel.CENTER);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing, rather than only hiding, leaves the box not visible, which is how
				// Gui.messages tells which boxes are still open.
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(300, 120);
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
