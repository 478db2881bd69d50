/*
 * Collects the card address, card port and HTTP port in three text fields and passes them to later
 * pages through the shared property list. setActive picks its course from the lastPanel and
 * redundantSilcons properties. In redundant mode it sends the wizard straight on to another panel.
 * Otherwise it fills the fields with resource values on entry when useConfigFileValues is set, and
 * on exit writes them to the cardIP, cardPort and httpPort properties that OmahaCheckPanel reads.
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
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class OmahaDefaultPanel extends WizardPanel implements  JExpressConstants
{
	JTextField	cardIP	;
	JTextField cardPort	;
	JTextField httpPort	;
	JLabel hint;

    public OmahaDefaultPanel(com.valbeza.util.PropertyList propertyList, Log log)
    {

        super(propertyList, log);

		int em = 20;                int e = em;                int ex = em;                int ey = em;
		EmptyBorder border = new EmptyBorder(ex, ey, ey, e);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);

		JLabel c1=null;
		GridBagConstraints labelConstraints = GridBagControl.getDefaultConstraints();
		labelConstraints.anchor = GridBagConstraints.CENTER;
		GridBagConstraints fillConstraints = GridBagControl.getDefaultConstraints();
		fillConstraints.weightx = 1.0;
		fillConstraints.fill = GridBagConstraints.HORIZONTAL;
		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

		JPanel p = new JPanel();
		GridBagControl gbc = new GridBagControl(p);

		c1=new JLabel(OmahaResources.DefaultPanelTitle);
		c1.setFont(new Font("Bold", Font.BOLD, 12));		gbc.endRow(c1);
		gbc.addVerticalSpace();
		gbc.add(labelConstraints, new JLabel(OmahaResources.CardIPFieldLabel));
		cardIP=new JTextField();		cardIP.setToolTipText(OmahaResources.CardIPFieldHelp);		cardIP.setEditable(true);											gbc.add(fillConstraints, cardIP);
		gbc.addVerticalSpace();
		gbc.add(labelConstraints, new JLabel(OmahaResources.CardPortNumFieldLabel));
		// The two port fields start with resource defaults, while the address field starts empty.
		cardPort=new JTextField(OmahaResources.CardPortNumDefaultValue);		cardPort.setToolTipText(OmahaResources.CardPortNumFieldHelp);		cardPort.setEditable(true);											gbc.add(fillConstraints, cardPort);
		gbc.addVerticalSpace();
		gbc.add(labelConstraints, new JLabel(OmahaResources.PowerChutePortNumFieldLabel));
		httpPort=new JTextField(OmahaResources.PowerChutePortNumDefaultValue);		httpPort.setToolTipText(OmahaResources.PowerChutePortNumFieldHelp);		httpPort.setEditable(true);											gbc.add(fillConstraints, httpPort);
		gbc.addVerticalSpace();

        add(p);
	}


	public String getName()
	{
		return "OmahaDefaultPanel";
	}

	public boolean isPreviousButtonEnabled()
	{
		return true;
	}

	public void setActive(boolean active)
	{

		// Coming back from OmahaSecurityPanel only records this page and, in redundant mode, goes
		// on to OmahaMultipleWebCardPanel. The fields are neither filled nor saved on this pass.
		if ("OmahaSecurityPanel".compareTo(getPropertyList().getProperty("lastPanel","")) == 0)
			{getPropertyList().setProperty("lastPanel","OmahaDefaultPanel");
			if ("yes".compareTo(getPropertyList().getProperty("redundantSilcons",""))==0)
				showPanel("OmahaMultipleWebCardPanel");
			}
		else
		{
		getPropertyList().setProperty("lastPanel","OmahaDefaultPanel");

		// Leaving the page in single-card mode is the one point where the typed values reach the
		// property list.
		if (!active && "yes".compareTo(getPropertyList().getProperty("redundantSilcons",""))!=0)
		{

			getPropertyList().setProperty("cardIP",cardIP.getText());			getPropertyList().setProperty("cardPort",cardPort.getText());			getPropertyList().setProperty("httpPort",httpPort.getText());		}
		else if (active) {
			// In redundant mode this page is skipped on entry by going on to OmahaSecurityPanel.
			if (("yes".compareTo(getPropertyList().getProperty("redundantSilcons",""))==0))
				{
				showPanel("OmahaSecurityPanel");
				}
			else if (OmahaResources.useConfigFileValues)
			{
			//assign default values.
			cardIP.setText(OmahaResources.CardIPFieldValue);			httpPort.setText(OmahaResources.PowerChutePortNumDefaultValue);			cardPort.setText(OmahaResources.CardPortNumDefaultValue);}
		} // end of active
		}




	}

}
