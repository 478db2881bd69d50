/*
 * Shows a form for a user name, password and MD5 phrase, prefilled from OmahaResources defaults.
 * When the wizard leaves the panel, setActive stores the three entries in the property list under
 * username, password and MD5phrase, the keys that OmahaSaveConfigPanel.setInstallData later copies
 * into OmahaResources. When config-file values are in use, activation first refreshes the fields
 * from OmahaResources, so those values are what gets stored unless the user edits them.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class OmahaSecurityPanel extends WizardPanel implements JExpressConstants {

	JTextField username;
	JPasswordField password;
	/**
	 * Declared as a JTextField but built as a JPasswordField, so the phrase is masked while typed
	 * and getText still returns it.
	 */
	JTextField MD5phrase;

	public OmahaSecurityPanel(PropertyList propertyList, Log log) {
		super(propertyList, log);
		int indent=20;

		//Create a labels and text fields for
		// User Name
		// Password
		//  And MD5 phrase

		//Create an empty border with the specified dimensions
		EmptyBorder border = new EmptyBorder(indent,indent,indent,indent);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(border);

		// left label constraint
		GridBagConstraints flow = GridBagControl.getDefaultConstraints();
		// flow centers the field labels, while center stretches each input across the row with
		// weightx 1.
		flow.anchor = GridBagConstraints.CENTER;


		// Type-in text boxes constraint
		GridBagConstraints center = GridBagControl.getDefaultConstraints();
		center.weightx = 1;
		center.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

		JPanel panel = new JPanel();
		GridBagControl gbc = new GridBagControl(panel);

		JLabel titleLabel = new JLabel(OmahaResources.SecurityPanelTitle);
		titleLabel.setFont( new Font("Bold",Font.BOLD,12) );
		// endRow gives the title a row of its own above the centered description lines.
		gbc.endRow( titleLabel );

		gbc.addVerticalSpace();

		JLabel descriptionLabel1 = new JLabel(OmahaResources.SecurityDescriptionMsg01);
		JLabel descriptionLabel2 = new JLabel(OmahaResources.SecurityDescriptionMsg02);
		gbc.addCentered(descriptionLabel1);
		gbc.addVerticalSpace();
		gbc.addCentered(descriptionLabel2);

		gbc.addVerticalSpace();

		gbc.add(flow, new JLabel(OmahaResources.UserNameFieldLabel));

		username = new JTextField(OmahaResources.UserNameFieldDefault);
		username.setToolTipText(OmahaResources.UserNameFieldHelp);
		username.setEditable(true);
		gbc.add(center, username);

		gbc.addVerticalSpace();

		gbc.add(flow, new JLabel(OmahaResources.PasswordFieldLabel));
		// The field starts with the default text, so leaving the page unchanged keeps the default.
		password = new JPasswordField(OmahaResources.PasswordFieldDefault);

		password.setToolTipText(OmahaResources.PasswordFieldHelp);
		password.setEditable(true);
		gbc.add(center, password);

		gbc.addVerticalSpace();

		gbc.add(flow, new JLabel(OmahaResources.SecurityPhraseFieldLabel));
		MD5phrase = new JPasswordField( OmahaResources.SecurityPhraseFieldDefault);
		password.setEchoChar('*');

		MD5phrase.setToolTipText(OmahaResources.SecurityPhraseFieldHelp);
		MD5phrase.setEditable(true);
		gbc.add(center, MD5phrase);

		gbc.addVerticalSpace();

		add(panel);

		password.setEchoChar('*');

	}

	//***************************************
	//** WizardPanel Methods
	//***************************************
	public String getName() {
		return "OmahaSecurityPanel";
	}

	/**
	 * The lastPanel property is written on every call, whether the panel is being shown or left.
	 */
	public void setActive(boolean state) {

		// remember this panel as the last one shown
		getPropertyList().setProperty( "lastPanel" , "OmahaSecurityPanel" );

		// With config file values (silent install) the fields take the values read from m11.cfg.
		if (state && OmahaResources.useConfigFileValues) {
			username.setText(OmahaResources.UserNameFieldDefault);
			password.setText(OmahaResources.PasswordFieldDefault);
			MD5phrase.setText(OmahaResources.SecurityPhraseFieldDefault);
		}

		// All three values are stored even when empty, so blank entries overwrite earlier property
		// values.
		if (!state) {
			// store the selected value
			getPropertyList().setProperty( "MD5phrase" , MD5phrase.getText() );
			getPropertyList().setProperty( "username" , username.getText() );
			getPropertyList().setProperty( "password" , password.getText() );
		}

	}
}
