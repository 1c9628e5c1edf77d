/*
 * Runs a five-page SWT wizard that collects an application server address, an account name and
 * password, and a display name, then saves them as a new account when the user finishes. The
 * constructor adds the pages in a fixed order and keeps a reference to each, so performFinish can
 * read the pages' Text fields directly once the wizard ends. Each input page reports readiness
 * through setPageComplete from modify listeners on its required fields. The account and name pages
 * can also refuse to move on through validate. The server page can ping the typed address through
 * an AppORB proxy, and cancelling asks the user to confirm.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard to add Application Accounts
 * 
 */
public final class AppApplAccountWizard extends AppWizard
{

	/** The class revision string. */
	public static final String REVISION = "$Revision: 17 $";

	/**
	 * Page references kept after addPage so performFinish can reach each page's input widgets;
	 * they are set once in the constructor and never reassigned.
	 */
	private GetConnected pGetConnected;
	private ApplServer pApplServer;
	private ApplAccount pApplAccount;
	private FriendlyName pFriendlyName;
	private Congratulations pCongratulations;

   /**
    * Product name read once per wizard instance and passed into most labels and messages below as
    * a substitution argument.
    */
   private final String applicationName = AppVersionInfo.getApplicationVersion().getProductName();

	/**
	 * Creates the ApplAccountWizard.
	 */
	public AppApplAccountWizard()
	{
		// The window title uses the same label id and product-name argument as every page title,
		// so the wizard and its pages show the same heading.
		super(AppApplAccountWizard.getLabel(3905159182L,
               AppVersionInfo.getApplicationVersion().getProductName()));
		// The order of these addPage calls is the order the pages are shown in.
		addPage(pGetConnected = new GetConnected());
		addPage(pApplServer = new ApplServer());
		addPage(pApplAccount = new ApplAccount());
		addPage(pFriendlyName = new FriendlyName());
		addPage(pCongratulations = new Congratulations());
	}

	/**
	 * Return the Shell Icon for this Dialog.
	 * 
	 * @return Image
	 */
	protected Image getShellImage()
	{
		// Requests the 16-pixel variant of the "SD" image for the shell.
		return (AppUIManager.getImageProvider().getImage("SD", 16));
	}

	/**
	 * Returns the image to use in the wizard.
	 * @return image
	 */
	protected Image getWizardImage()
	{
		return (AppUIManager.getImageProvider().getImage("wizard/WizardConnection"));
	}

	/** {@inheritDoc} */
	public boolean performFinish()
	{
		// save the new login account
		AppApplAccountDialog.save(null, pFriendlyName.eFriendlyName.getText(),
				pApplServer.eApplServer.getText(), pApplAccount.eApplAccountName.getText(),
				pApplAccount.eApplPassword.getText(), false);

		// Returns true unconditionally once save returns. The friendly name is passed as typed,
		// while FriendlyName.validate checks the trimmed text.
		return (true);
	}

	/** {@inheritDoc} */
	public boolean performCancel()
	{
		// Asks the user to confirm before the entered data is discarded; the message carries the
		// product name.
		int result = AppMessageBox.showConfirm(getWindowTitle(),
               AppMsg.translate(3905159178L,null,null,applicationName), new Object[]{});
		// Only a result code of 3 from showConfirm lets the cancel go ahead; any other code keeps
		// the wizard open.
		if (result == 3)
			return (true);
		return (false);
	}

	/**
	 * Introductory page with explanatory text only and no inputs.
	 */
	final class GetConnected extends AppWizardPage
	{
		public static final String PAGENAME = "getConnected"; //$NON-NLS-1$

		GetConnected()
		{
			super(PAGENAME);
			setTitle(AppApplAccountWizard.getLabel(3905159182L,
                     applicationName));
			setMessage(4429053953L, new String[]{});
			// Marked complete in the constructor because there is nothing to fill in.
			setPageComplete(true);
		}

		/** {@inheritDoc} */
		protected final void createPageControls(Composite parent)
		{
			Label lblPage1 = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblPage1.setText(AppApplAccountWizard.getLabel(3905159179L,
					AppApplAccountWizard.this.getWindowTitle(), applicationName));

			Label label1 = new Label(parent, SWT.LEFT | SWT.WRAP);
			label1.setText(AppApplAccountWizard.getLabel(3905159180L,
                     applicationName));

			Label label2 = new Label(parent, SWT.LEFT | SWT.WRAP);
			label2.setText(AppApplAccountWizard.getLabel(3905159181L,
                     applicationName));

			Label label3 = new Label(parent, SWT.LEFT);
			label3.setText(AppApplAccountWizard.getLabel(3036151816L));

			// define the page layout and controls grid position:
			parent.setLayout(new FormLayout());

			// The first three labels are stacked from the top, each spanning the full width, with
			// 30-pixel gaps between them.
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			lblPage1.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(lblPage1, 30);
			fd.right = new FormAttachment(100, 0);
			label1.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(label1, 30);
			fd.right = new FormAttachment(100, 0);
			label2.setLayoutData(fd);

			// The last label has no top attachment; it is pinned to the bottom edge of the page
			// instead of following the text above it.
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			label3.setLayoutData(fd);
		}
	}

	/**
	 * Page that asks for the server address; it becomes complete only once the address field holds
	 * text.
	 */
	final class ApplServer extends AppWizardPage
	{
		public static final String PAGENAME = "server"; //$NON-NLS-1$

		/**
		 * Read both by performFinish as the server to save and by the test button as the address
		 * to ping.
		 */
		Text eApplServer;

		ApplServer()
		{
			super(PAGENAME);
			setTitle(AppApplAccountWizard.getLabel(3905159182L,
                     applicationName));
			// Unlike the other pages, which pass a message id to setMessage, this one passes an
			// already resolved label string.
			setMessage(AppApplAccountWizard.getLabel(3905159183L, applicationName));
		}

		/**
		 * {@inheritDoc} Initialize the controls in the page.
		 */
		public void initialize()
		{
			// After the base initialization, any existing text is selected and focused so that
			// typing replaces it.
			super.initialize();
			eApplServer.selectAll();
			eApplServer.setFocus();
		}

		/** {@inheritDoc} Create the controls in the page. */
		protected final void createPageControls(Composite parent)
		{
			Label lblPage2 = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblPage2.setText(AppApplAccountWizard.getLabel(3905159184L,
					applicationName));

			Label lblPage3 = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblPage3.setText(AppApplAccountWizard.getLabel(281478808797632L,
                     applicationName));

			Label lblApplServer = new Label(parent, SWT.LEFT);
			lblApplServer.setText(AppApplAccountWizard.getLabel(3905159185L,
                     applicationName));

			eApplServer = new Text(parent, SWT.BORDER | SWT.SINGLE);

			//create the button to test the connection to the Application Server
			final Button bTestConn = new Button(parent, SWT.PUSH);
			bTestConn.setText(AppApplAccountWizard.getLabel(4814012428L));
			// Starts disabled; the modify listener below enables it once the address field is
			// non-empty.
			bTestConn.setEnabled(false);

			//Implement the "test connection" Button action
			bTestConn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The ping runs on the UI thread under a busy cursor, so the dialog does not
					// respond until ping returns or throws.
					BusyIndicator.showWhile(bTestConn.getDisplay(), new Runnable()
					{
						public void run()
						{
							final String server = eApplServer.getText();
							try
							{
								// The typed address is handed to AppORB before the proxy is
								// obtained, so the proxy targets it. Nothing here restores an
								// earlier address after the test, whether it succeeds or fails.
								AppORB.setDefaultServerAddress(server);
								IAppServerSession ss = (IAppServerSession) AppORB
										.proxyOf(IAppServerSession.class);
								ss.ping();
								AppMessageBox.showInformation(AppApplAccountWizard.this.getWindowTitle(),
										4816699398L, new String[] {});
							} catch (final Throwable t)
							{
								// Any Throwable, errors included, leads to a critical message.
								// "%1" in the message text is replaced by the typed server, and
								// the throwable's own message is added after a blank line. For
								// example, "srv01" yields the template with srv01 in place of %1,
								// then two line breaks, then the exception text.
								final String text = AppUtilities.replace(
										AppUIManager.getLabelProvider().getMessageText(
												4816699399L), "%1",
										server, true);
								AppMessageBox.showMessage(AppApplAccountWizard.this.getWindowTitle(), text + "\r\n\r\n"
										+ t.getMessage(), AppMessageBox.Type.OK,
										AppMessageBox.Severity.CRITICAL);

							}
						}
					});
				}
			});

			eApplServer.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// Both calls use the same emptiness check, so the test button is enabled
					// exactly when the page is complete.
					setPageComplete(isNotEmpty(eApplServer));
					bTestConn.setEnabled(isNotEmpty(eApplServer));
				}
			});

			// define the page layout and controls grid position:
			parent.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			lblPage2.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(lblPage2, 10);
			fd.right = new FormAttachment(100, 0);
			lblPage3.setLayoutData(fd);

			int[] offsets = SWTUtils.getVerticalAlignmentOffsets(lblApplServer, eApplServer);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			// The label and the field share the same top offset, 50 plus offsets[0] below the
			// second description label.
			fd.top = new FormAttachment(lblPage3, 50 + offsets[0]);
			lblApplServer.setLayoutData(fd);

			fd = new FormData();
			// The field starts 10 pixels right of its label and stretches to the right edge of the
			// page.
			fd.left = new FormAttachment(lblApplServer, 10);
			fd.top = new FormAttachment(lblPage3, 50 + offsets[0]);
			fd.right = new FormAttachment(100, 0);
			eApplServer.setLayoutData(fd);

			// place the test button below the server field
			fd = new FormData();
			fd.top = new FormAttachment(eApplServer, 5);
			fd.right = new FormAttachment(100, 0);
			fd.width = SWTUtils.getMaximumWidth(80, new Control[] { bTestConn });
			bTestConn.setLayoutData(fd);
		}
	}

	/**
	 * Page for the account name and password; only the name is required for completeness, while an
	 * empty password needs confirmation in validate.
	 */
	final class ApplAccount extends AppWizardPage
	{
		public static final String PAGENAME = "account"; //$NON-NLS-1$
		/* components */
		Text eApplAccountName;

		Text eApplPassword;

		ApplAccount()
		{
			super(PAGENAME);
			setTitle(AppApplAccountWizard.getLabel(3905159182L,
                     applicationName));
			setMessage(4429053968L, new String[]{});
		}

		/** Function to initialize the controls in the page. */
		public void initialize()
		{
			// Unlike the server and name pages, this does not call super.initialize(); it only
			// selects and focuses the account name.
			eApplAccountName.selectAll();
			eApplAccountName.setFocus();
		}

		/**
		 * Asks for confirmation when no password was entered.
		 */
		public boolean validate()
		{
			// An empty password opens a confirmation. Result code 4 returns false and puts focus
			// back in the password field; any other code lets the empty password through.
			if (isEmpty(eApplPassword))
			{
				final int result = AppMessageBox.showConfirm(AppApplAccountWizard.this.getWindowTitle(),
                        AppMsg.translate(3940810788L, null, null, applicationName), new Object[] {});
				if (result == 4)
				{
					eApplPassword.selectAll();
					eApplPassword.setFocus();
					return (false);
				}
			}
			return (true);
		}

		protected final void createPageControls(Composite parent)
		{
			Label lblTypeAccount = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblTypeAccount.setText(AppMsg.translate(3940810789L, null,
                     null, applicationName));

			Label lblApplAccountName = new Label(parent, SWT.LEFT);
			lblApplAccountName.setText(AppApplAccountWizard
					.getLabel(4429053969L));

			eApplAccountName = new Text(parent, SWT.BORDER | SWT.SINGLE);
			eApplAccountName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					setPageComplete(isNotEmpty(eApplAccountName));
				}
			});

			Label lblApplPassword = new Label(parent, SWT.LEFT);
			lblApplPassword.setText(AppApplAccountWizard.getLabel(4429053970L));

			eApplPassword = new Text(parent, SWT.BORDER | SWT.SINGLE);
			// The echo character masks the typed password with '*'.
			eApplPassword.setEchoChar('*');

			Label lblHidePassword = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblHidePassword
					.setText(AppApplAccountWizard.getLabel(4429053971L));

			parent.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			lblTypeAccount.setLayoutData(fd);

			// One width is shared by both labels so that the account and password fields start at
			// the same horizontal position.
			int width = SWTUtils.getMaximumWidth(new Control[] { lblApplAccountName,
					lblApplPassword });
			int[] offsets = SWTUtils.getVerticalAlignmentOffsets(lblApplAccountName,
					eApplAccountName);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			// Label and field hang from the same anchor with different offsets, offsets[0] for the
			// label and offsets[1] for the field, to line up their text vertically; the password
			// row below repeats this.
			fd.top = new FormAttachment(lblTypeAccount, 30 + offsets[0]);
			fd.width = width;
			lblApplAccountName.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(lblApplAccountName, 10);
			fd.top = new FormAttachment(lblTypeAccount, 30 + offsets[1]);
			fd.right = new FormAttachment(100, 0);
			eApplAccountName.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(eApplAccountName, 10 + offsets[0]);
			fd.width = width;
			lblApplPassword.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(lblApplPassword, 10);
			fd.top = new FormAttachment(eApplAccountName, 10 + offsets[1]);
			fd.right = new FormAttachment(100, 0);
			eApplPassword.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(lblApplPassword, 10);
			fd.top = new FormAttachment(eApplPassword, 10);
			fd.right = new FormAttachment(100, 0);
			// The hint sits 10 pixels below the password field and is indented to the field's left
			// edge, not to the page margin.
			lblHidePassword.setLayoutData(fd);
		}
	}

	/**
	 * Page for the display name under which the account is saved; it becomes complete once the
	 * name field holds text.
	 */
	final class FriendlyName extends AppWizardPage
	{
		public static final String PAGENAME = "name"; //$NON-NLS-1$
		Text eFriendlyName;

		FriendlyName()
		{
			super(PAGENAME);
			setTitle(AppApplAccountWizard.getLabel(3905159182L,
                     applicationName));
			setMessage(
					AppApplAccountWizard.getLabel(4429053972L));
		}

		/**
		 * {@inheritDoc} Initialize the controls in the page.
		 */
		public void initialize()
		{
			super.initialize();
			eFriendlyName.selectAll();
			eFriendlyName.setFocus();
		}

		public boolean validate()
		{
			// The name is trimmed before the uniqueness check, so "Prod " and "Prod" are tested as
			// the same name.
			String displayName = eFriendlyName.getText().trim();

         boolean isUniqueName;
         isUniqueName = AppUserAccountsDialog.isUniqueAccountName(
                        displayName, "");

			if (!isUniqueName)
			{
				// A duplicate name shows a warning, and returning false keeps the user on this
				// page.
				AppMessageBox.showWarning(AppMsg.translate(281478245056514L,null,null,null));
				return false;
			}
			return true;

		}

		protected final void createPageControls(Composite parent)
		{
			Label lblNameInfo = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblNameInfo.setText(AppMsg.translate(3940810791L, null, null,
                     applicationName));

			eFriendlyName = new Text(parent, SWT.BORDER | SWT.SINGLE);
			eFriendlyName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					setPageComplete(isNotEmpty(eFriendlyName));
				}
			});

			Label lblApplFriendlyName = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblApplFriendlyName.setText(AppMsg.translate(3940810792L,null,null,
                     applicationName));

			parent.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			lblNameInfo.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(lblNameInfo, 30);
			fd.right = new FormAttachment(100, 0);
			lblApplFriendlyName.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(lblApplFriendlyName, 5);
			fd.right = new FormAttachment(100, 0);
			// The name field sits 5 pixels under its caption and spans the full page width.
			eFriendlyName.setLayoutData(fd);
		}
	}

	/**
	 * Closing page that only shows a success text and a hint about closing the wizard.
	 */
	final class Congratulations extends AppWizardPage
	{
		public static final String PAGENAME = "congratulations"; //$NON-NLS-1$
		Congratulations()
		{
			super(PAGENAME);
			setTitle(AppApplAccountWizard.getLabel(3905159182L,
                     applicationName));
			setMessage(AppApplAccountWizard.getLabel(4429053973L));

		}

		/** {@inheritDoc} */
		public void activate()
		{
			super.activate();
			// Completeness is set each time the page is activated rather than in the constructor,
			// so the page remains incomplete until it has been shown.
			setPageComplete(true);
		}

		/** {@inheritDoc} */
		protected final void createPageControls(Composite parent)
		{
			Label lblSuccess = new Label(parent, SWT.LEFT | SWT.WRAP);
			lblSuccess.setText(AppApplAccountWizard
					.getLabel(4429053974L));

			Label lblClose = new Label(parent, SWT.LEFT);
			lblClose.setText(AppApplAccountWizard.getLabel(4429053975L));

			// define the page layout and controls grid position:
			parent.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			lblSuccess.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			// Like the intro page's last label, this hint is pinned to the bottom edge of the
			// page.
			fd.bottom = new FormAttachment(100, 0);
			lblClose.setLayoutData(fd);
		}
	}
}
