/*
 * Collects up to nine web card addresses and two port numbers in one wizard page, then stores them
 * in the shared property list when the page is left. actionPerformed keeps ipListVector and the
 * visible JList in step through the Add and Remove buttons. setActive reads "lastPanel" and
 * "redundantSilcons" to decide whether to jump to another panel, and it always records this panel
 * as "lastPanel". On leaving, it writes "multipleCardIPs", "cardPort" and "httpPort", taken either
 * from the fields or from OmahaResources defaults.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The MultipleWebCardPanel lets the user enter the IP addresses of multiple web cards
 * along with the card and PowerChute port numbers.
 */
public class OmahaMultipleWebCardPanel extends WizardPanel implements JExpressConstants,ActionListener
{
   JTextField cardIP;
   JButton addButton;
   JButton removeButton;
   JScrollPane listArea;
   JList ipList;
   /**
    * Backing list of the entered addresses in entry order; after every change it is handed to
    * ipList through setListData, so a selected row index in ipList is also its index here.
    */
   Vector ipListVector = new Vector();
   JTextField cardPort;
   JTextField httpPort;

   JLabel hint;
   
   public OmahaMultipleWebCardPanel( PropertyList settings, Log log )
   {
      super( settings, log );
      int margin = 20;
      EmptyBorder border =  new EmptyBorder( margin, margin, margin, margin );
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
      setBorder( border );

      GridBagConstraints titleConstraints = GridBagControl.getDefaultConstraints();
      Insets inset = new Insets(2,2,2,2);

      // Grid plan: the title spans columns 0 to 3 on row 0. Row 2 holds the address label, the
      // field, Add and the list, which spans rows 2 to 3 with Remove under Add. Rows 5 and 6 hold
      // the two port labels, with fields spanning columns 1 to 3.
      titleConstraints.gridx = 0;
      titleConstraints.gridy = 0;
      titleConstraints.gridwidth = 4;
      titleConstraints.gridheight = 1;
      titleConstraints.gridheight = 1;
      titleConstraints.insets        = inset;
      titleConstraints.anchor = GridBagConstraints.NORTH;

      GridBagConstraints cardIPLabelConstraints  = GridBagControl.getDefaultConstraints();
      cardIPLabelConstraints.gridx = 0;
      cardIPLabelConstraints.gridy = 2;
      cardIPLabelConstraints.gridwidth = 1;
      cardIPLabelConstraints.gridheight = 1;
      cardIPLabelConstraints.insets        = inset;
      cardIPLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints cardIPConstraints  = GridBagControl.getDefaultConstraints();
      cardIPConstraints.gridx = 1;
      cardIPConstraints.gridy = 2;
      cardIPConstraints.gridwidth = 1;
      cardIPConstraints.gridheight = 1;
      cardIPConstraints.insets        = inset;
      cardIPConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints addButtonConstraints = GridBagControl.getDefaultConstraints();
      addButtonConstraints.gridx = 2;
      addButtonConstraints.gridy = 2;
      addButtonConstraints.gridwidth = 1;
      addButtonConstraints.gridheight = 1;
      addButtonConstraints.insets        = inset;
      addButtonConstraints.anchor = GridBagConstraints.CENTER;

      GridBagConstraints removeButtonConstraints = GridBagControl.getDefaultConstraints();
      removeButtonConstraints.gridx = 2;
      removeButtonConstraints.gridy = 3;
      removeButtonConstraints.gridwidth = 1;
      removeButtonConstraints.gridheight = 1;
      removeButtonConstraints.insets        = inset;
      removeButtonConstraints.anchor = GridBagConstraints.CENTER;

      GridBagConstraints listConstraints  = GridBagControl.getDefaultConstraints();
      listConstraints.gridx = 3;
      listConstraints.gridy = 2;
      listConstraints.gridwidth = 1;
      listConstraints.gridheight = 2;
      listConstraints.insets        = inset;
      listConstraints.fill = GridBagConstraints.BOTH;

      GridBagConstraints cardPortLabelConstraints = GridBagControl.getDefaultConstraints();
      cardPortLabelConstraints.gridx = 0;
      cardPortLabelConstraints.gridy = 5;
      cardPortLabelConstraints.gridwidth = 1;
      cardPortLabelConstraints.gridheight = 1;
      cardPortLabelConstraints.insets        = inset;
      cardPortLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints httpPortLabelConstraints = GridBagControl.getDefaultConstraints();
      httpPortLabelConstraints.gridx = 0;
      httpPortLabelConstraints.gridy = 6;
      httpPortLabelConstraints.gridwidth = 1;
      httpPortLabelConstraints.gridheight = 1;
      httpPortLabelConstraints.insets        = inset;
      httpPortLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints cardPortConstraints   = GridBagControl.getTextAreaConstraints();
      cardPortConstraints.gridx = 1;
      cardPortConstraints.gridy = 5;
      cardPortConstraints.gridwidth = 3;
      cardPortConstraints.gridheight = 1;
      cardPortConstraints.insets        = inset;
      cardPortConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints httpPortConstraints   = GridBagControl.getTextAreaConstraints();
      httpPortConstraints.gridx = 1;
      httpPortConstraints.gridy = 6;
      httpPortConstraints.gridwidth = 3;
      httpPortConstraints.gridheight = 1;
      httpPortConstraints.insets        = inset;
      httpPortConstraints.fill = GridBagConstraints.HORIZONTAL;

      JPanel page = new JPanel();
      GridBagControl layout = new GridBagControl( page );

      //TITLE
      JComponent c = new JLabel( OmahaResources.MultipleWebCardPanelTitle );
      Font boldFont = new Font( "Bold", Font.BOLD, 12 );
      c.setFont( boldFont );
      layout.add( titleConstraints, c );
      layout.addVerticalSpace();
            
      //cardIP
      cardIP = new JTextField( 12 );
      cardIP.setToolTipText( OmahaResources.CardIPFieldHelp );
      cardIP.setEditable( true );
      layout.add( cardIPConstraints, cardIP );
        
      //BUTTONS
      addButton = new JButton( OmahaResources.AddButtonLabel );
      // These command strings are what actionPerformed matches on, so renaming one here means
      // renaming it there too.
      addButton.setActionCommand( "Add" );
      addButton.addActionListener( this );

      removeButton = new JButton( OmahaResources.RemoveButtonLabel );
      removeButton.setActionCommand( "Remove" );
      removeButton.addActionListener( this );

      layout.add( addButtonConstraints, addButton );
      layout.add( removeButtonConstraints, removeButton );
    
      //cardIPLabel
      layout.add( cardIPLabelConstraints, new JLabel( OmahaResources.AddFieldLabel ) );
      
      //ipList
      ipList = new JList();
      // Four rows show at once; the scroll pane around the list handles more entries.
      ipList.setVisibleRowCount( 4 );
      // The prototype value fixes the cell width from this sample text instead of measuring each
      // entry, so the list keeps its size as addresses are added.
      ipList.setPrototypeCellValue( "123.456.789.123xxxxx" );
      listArea = new JScrollPane( ipList );
      layout.add( listConstraints, listArea );
      
      //cardPort
      layout.add( cardPortLabelConstraints, 
                  new JLabel( OmahaResources.CardPortNumFieldLabel ) );
      // Starts filled with the resource default, so leaving the page untouched stores that
      // default.
      cardPort = new JTextField( OmahaResources.CardPortNumDefaultValue );
      cardPort.setToolTipText( OmahaResources.CardPortNumFieldHelp );
      cardPort.setEditable( true );
      layout.add( cardPortConstraints, cardPort );
    
      //httpPort
      layout.add( httpPortLabelConstraints, 
                  new JLabel( OmahaResources.PowerChutePortNumFieldLabel) );
      httpPort = new JTextField( OmahaResources.PowerChutePortNumDefaultValue );
      httpPort.setToolTipText( OmahaResources.PowerChutePortNumFieldHelp );
      httpPort.setEditable( true );
      layout.add( httpPortConstraints, httpPort );

      add( page );
   }
   
   public void actionPerformed( ActionEvent e )
   {
      if ( e.getActionCommand().equals( "Add" ) )
      {
         // Any non-empty text is accepted, including whitespace; it is not checked as an address
         // format.
         if ( cardIP.getText().length() > 0 )
         {
            // The vector only grows in the branch below, which is reached with at most 8 entries,
            // so it never holds more than 9.
            if ( ipListVector.size() == 9 )
            {
               note( OmahaResources.NoMoreThan9 ); 
            }
            else if ( !ipListVector.contains( cardIP.getText() ) )
            {
               ipListVector.add( cardIP.getText() );
               ipList.setListData( ipListVector );
            }
         }
         else
         {
            note( OmahaResources.MustEnterIP );
         }
      }
      else if ( e.getActionCommand().equals( "Remove" ) )
      {
         // getSelectedIndex returns -1 with no selection; with several rows selected it returns
         // the lowest, so only that one entry is removed.
         if ( ipList.getSelectedIndex() == -1 )
         {
            note( OmahaResources.MustSelectIP );         
         }
         else 
         {
            ipListVector.removeElementAt( ipList.getSelectedIndex() );
            ipList.setListData( ipListVector );
         }
      }     
   } 

   public String getName() 
   {
      // Same string that setActive writes into "lastPanel".
      return "OmahaMultipleWebCardPanel";
   }
   
   public boolean isPreviousButtonEnabled()
   {
      return true;
   }
   
   /**
    * Runs each time the page is shown or left; "active" is true when it is shown, false when it is
    * left.
    */
   public void setActive( boolean active )
   {      
      // A missing "lastPanel" defaults to "", which never matches. When arriving from
      // OmahaDefaultPanel without "redundantSilcons" set to "yes", the page hands off to
      // OmahaRedundantSilconPanel and returns before anything is saved.
      if ( "OmahaDefaultPanel".compareTo( getPropertyList().getProperty( "lastPanel", "" ) ) == 0 )
      {
         getPropertyList().setProperty( "lastPanel", "OmahaMultipleWebCardPanel" );
         if ( "yes".compareTo( getPropertyList().getProperty( "redundantSilcons", "" ) ) != 0 )
         {
            showPanel( "OmahaRedundantSilconPanel" );
            return;
         }
      }

      // Written on every call, so the next panel's check sees this page as the previous one.
      getPropertyList().setProperty( "lastPanel", "OmahaMultipleWebCardPanel" );

      if ( !active )
      {
         if ( !OmahaResources.useConfigFileValues )              
         {
            String cardIPList = new String();
            for ( int i = 0; i < ipListVector.size(); i ++ )
            {
               cardIPList = cardIPList + ipListVector.elementAt( i );
               if ( i != ipListVector.size() - 1 )
               {
                  cardIPList = cardIPList + ",";
               }
            }
            getPropertyList().setProperty( "multipleCardIPs", cardIPList );

            // Port text is stored as typed, without any numeric check.
            getPropertyList().setProperty( "cardPort", cardPort.getText() );
            getPropertyList().setProperty( "httpPort", httpPort.getText() );
         }  
         else
         {
            // In config-file mode the page's inputs are ignored and the resource values are stored
            // instead.
            getPropertyList().setProperty( "multipleCardIPs", 
                                            OmahaResources.RedundantIPList );
            getPropertyList().setProperty( "cardPort",
                                           OmahaResources.CardPortNumDefaultValue );
            getPropertyList().setProperty( "httpPort",
                                           OmahaResources.PowerChutePortNumDefaultValue );
         }
      }
      else
      {
         // On showing, any value of "redundantSilcons" other than exactly "yes", including a
         // missing one, sends the wizard to OmahaDefaultPanel.
         if ( "yes".compareTo( getPropertyList().getProperty( "redundantSilcons", "" ) ) != 0 )
         {
            showPanel( "OmahaDefaultPanel" );
         }
      }
   }
}
