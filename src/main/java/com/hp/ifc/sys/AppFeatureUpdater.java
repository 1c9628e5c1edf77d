/*
 * Runs an Eclipse Update Manager search and, if allowed, an install without opening any wizard
 * page. The caller sets the options through the setters and then calls run. run looks up the
 * installed features that match the configured ids and runs an UpdateJob synchronously against the
 * sites listed in upgradeUrl. It can drop hotfix or service pack operations, then either only logs
 * what it found or downloads and installs through InstallWizard2's private members. Messages go to
 * standard output, AppLog, both or neither, depending on the two output flags.
 */
package com.hp.ifc.sys;

import com.hp.ifc.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.Feature;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.internal.operations.UpdateUtils;
import org.eclipse.update.internal.ui.wizards.InstallWizard2;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.EnvironmentFilter;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;
import org.eclipse.update.ui.UpdateJob;

public class AppFeatureUpdater {
	
	/**
	 * Feature ids are matched to this constant and HOTFIX_FEATURE with equalsIgnoreCase, so a
	 * difference in case still counts as a match.
	 */
	public final static String SERVICEPACK_FEATURE = "com.hp.servicepack.feature";

	public final static String HOTFIX_FEATURE = "com.hp.hotfix.feature";
	
	/**
	 * Holds feature id strings. findFeature matches them with Vector.contains, which compares
	 * case-sensitively.
	 */
	private Vector searchFeature = new Vector();

	/**
	 * Holds one URL per line and must be set before run. toURLs reads it through a StringReader,
	 * so a null value throws and the general catch in run logs it.
	 */
	private String upgradeUrl;

	private Shell shell;

	/**
	 * run returns this flag. It is set true only when the wizard reports at least one installed
	 * feature.
	 */
	private boolean isDone;

	/**
	 * When false, run only reports the operations it found and never downloads or installs.
	 */
	private boolean installFeature = true;

	private boolean installHotfix = true;

	private boolean installServicePack = true;

	private boolean useSystemOutput = false;

	private boolean useLogfileOutput = true;

	public AppFeatureUpdater(Shell shell) {
		this.shell = shell;
	}

	public void setUseSystemOutput(boolean opt) {
		this.useSystemOutput = opt;
	}

	public void setUseLogfileOutput(boolean opt) {
		this.useLogfileOutput = opt;
	}

	/**
	 * Appends one id to the current vector, which may be a vector the caller passed to the other
	 * overload.
	 */
	public void setSearchFeature(String featureId) {
		this.searchFeature.add(featureId);
	}

	public void setInstallFeature(boolean opt) {
		this.installFeature = opt;
	}

	public void setInstallHotfix(boolean opt) {
		this.installHotfix = opt;
	}

	public void setInstallServicePack(boolean opt) {
		this.installServicePack = opt;
	}

	/**
	 * Stores the caller's vector without copying it, so later adds from either side change the
	 * same list.
	 */
	public void setSearchFeature(Vector v) {
		this.searchFeature = v;
	}

	public void setUpgradeUrl(String url) {
		this.upgradeUrl = url;
	}

	/**
	 * BusyIndicator.showWhile runs the Runnable on the calling thread and waits for it, so isDone
	 * already holds this call's outcome when it is returned.
	 */
	public boolean run() {
		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
			public void run() {
				InstallWizard2 wiz = null;
				try {
					IFeature[] sFeatures = findFeature(searchFeature);
					// Stops only when ids were configured but none of them is installed. With an
					// empty id list, the job is still built with a null feature array.
					if (searchFeature.size() > 0 && sFeatures == null) {
						String _message = "No Available Features";
						if (useSystemOutput)
							System.out.println(_message);
						if (useLogfileOutput)
							AppLog.log("Feature Updater", _message);						
						return;
					}

					UpdateJob job = new UpdateJob("Searching for updates",
							false, true, sFeatures);

					job.setUser(true);
					job.setPriority(10);
					setSearchScope(job.getSearchRequest());
					IProgressMonitor monitor = new NullProgressMonitor();
					// Calling run directly instead of scheduling the job makes the search finish
					// before its status is checked.
					job.run(monitor);

					if (!job.getStatus().isOK()) {
						if (useSystemOutput)
							System.out.println(job.getStatus().getMessage());
						if (useLogfileOutput)
							AppLog.log("Feature Updater", job.getStatus().getMessage());
					} else {
						// The wizard is never shown. It only supplies the download and install
						// steps used below.
						wiz = new InstallWizard2(job.getSearchRequest(), job
								.getUpdates(), job.isUpdate());
						IInstallFeatureOperation[] opers = job.getUpdates();
						
						// Filters only when at least one flag is off. For example, with
						// installHotfix false and operations for the hotfix feature and one other
						// feature, only the other one is kept.
						if (installHotfix == false || installServicePack == false) {
							// check to see if we should filter out hotfixes or service packs
							Vector vecOp = new Vector();

							for (IInstallFeatureOperation op : opers) {
								String featureId = op.getFeature().getVersionedIdentifier().getIdentifier();
								boolean skipHotfix = installHotfix == false && featureId.equalsIgnoreCase(HOTFIX_FEATURE);
								boolean skipServicePack = installServicePack == false && featureId.equalsIgnoreCase(SERVICEPACK_FEATURE);
								if (!skipHotfix && !skipServicePack)
									vecOp.add(op);
							}
							opers = (IInstallFeatureOperation[]) vecOp.toArray(new IInstallFeatureOperation[vecOp.size()]);
						}
						// Filtering can leave nothing, and then this is reported the same way as
						// an empty search.
						if (opers.length > 0) {
							for (IInstallFeatureOperation op : opers) {
								
								if (installFeature == false) {
									// A null label is printed as an empty string inside the
									// quotes.
									String _message = "Available Feature: \"" + (op.getFeature().getLabel() != null ? op.getFeature().getLabel() : "") + "\"" + "  Version: " + "\"" + op.getFeature().getVersionedIdentifier() + "\"";
									if (useSystemOutput)
										System.out.println(_message);
									if (useLogfileOutput)
										AppLog.log("Feature Updater", _message);
								}
								
								// If an operation has no target, it gets the local configured site
								// that already holds the feature. The cast assumes the concrete
								// Feature class.
								if (op.getTargetSite() == null) {
									op.setTargetSite(UpdateUtils.getSiteWithFeature(
											SiteManager.getLocalSite().getCurrentConfiguration(),
													((Feature) op.getFeature()).getFeatureIdentifier()));
								}						
							}

							if (installFeature) {

								// replace the wizard's private install operation and run its download step via reflection
								Field installOperationField = wiz.getClass().getDeclaredField("installOperation");
								installOperationField.setAccessible(true);
								Object _installOperation = installOperationField.get(wiz);
								// The value read just above is discarded. A batch operation over
								// the filtered operations replaces it, so the wizard installs only
								// those.
								_installOperation = OperationsManager.getOperationFactory().createBatchInstallOperation(opers);
								installOperationField.set(wiz, _installOperation);

								Method downloadMethod = wiz.getClass().getDeclaredMethod("download", IProgressMonitor.class);
								downloadMethod.setAccessible(true);

								// The install runs only when the wizard's download step returns
								// true.
								if ((Boolean) downloadMethod.invoke(wiz, monitor)) {
									try {
										((IBatchOperation)_installOperation).execute(monitor, wiz);
										// Success is judged by the wizard's install count, and
										// only operations marked as processed are logged as
										// installed.
										if (wiz.getInstallCount() > 0) {
											if (opers.length > 0) {
												for (IInstallFeatureOperation op : opers) {
													if (op.isProcessed()) {
														String _message = "Installed Feature: \"" + (op.getFeature().getLabel() != null ? op.getFeature().getLabel() : "") + "\"" + "  Version: " + "\"" + op.getFeature().getVersionedIdentifier() + "\"";
														op.getFeature().toString();
														if (useSystemOutput)
															System.out.println(_message);
														if (useLogfileOutput)
															AppLog.log("Feature Updater", _message);
													}
												}
											}
											isDone = true;
										}
									} catch (CoreException ce) {
										// Some features may already be installed when the batch
										// throws. They are still logged and counted before the
										// exception itself is logged.
										if (wiz.getInstallCount() > 0) {
											if (opers.length > 0) {
												for (IInstallFeatureOperation op : opers) {
													if (op.isProcessed()) {
														String _message = "Installed Feature: \"" + (op.getFeature().getLabel() != null ? op.getFeature().getLabel() : "") + "\"" + "  Version: " + "\"" + op.getFeature().getVersionedIdentifier() + "\"";
														op.getFeature().toString();
														if (useSystemOutput)
															System.out.println(_message);
														if (useLogfileOutput)
															AppLog.log("Feature Updater", _message);
													}
												}
											}
											isDone = true;
										}
										if (useSystemOutput)
											System.out.println(ce);
										if (useLogfileOutput)
											AppLog.log("Feature Updater", ce);
									}
								}
							}
						} else {
							String _message = "No Available Features";
							if (useSystemOutput)
								System.out.println(_message);
							if (useLogfileOutput)
								AppLog.log("Feature Updater", _message);
						}
					}
					// When nothing was installed, the wizard is cancelled.
					if (!isDone && wiz != null)
						wiz.performCancel();
				} catch (Exception ex) {
					if (useSystemOutput)
						System.out.println(ex);
					if (useLogfileOutput)
						AppLog.log("Feature Updater", ex);
					if (wiz != null)
						wiz.performCancel();
				}
			}
		});
		return isDone;
	}

	public void dispose() {
	}

	/**
	 * Applies BackLevelFilter and EnvironmentFilter to the search. Disabling feature-provided
	 * sites limits the search to the URLs from upgradeUrl.
	 */
	private void setSearchScope(UpdateSearchRequest searchRequest) {
		searchRequest.addFilter(new BackLevelFilter());
		searchRequest.addFilter(new EnvironmentFilter());
		UpdateSearchScope scope = searchRequest.getScope();
		scope.setFeatureProvidedSitesEnabled(false);
		URL[] urls = toURLs(upgradeUrl);
		for (URL url : urls) {
			scope.addSearchSite("Service Desk Updates Site: "+ url.toString(), url, null);
		}
		searchRequest.setScope(scope);
	}

	/**
	 * Walks every feature on every configured site of the current local configuration. It returns
	 * null instead of an empty array when nothing matches or when a CoreException occurs.
	 */
	private static IFeature[] findFeature(Vector features) {
		try {

			Vector vecUpdateFeatures = null;
			IConfiguredSite[] ciSites;
			ILocalSite localSite = SiteManager.getLocalSite();
			IInstallConfiguration config = localSite.getCurrentConfiguration();

			ciSites = config.getConfiguredSites();
			for (int i = 0; i < ciSites.length; i++) {
				IFeatureReference[] refs = ciSites[i].getConfiguredFeatures();
				for (int j = 0; j < refs.length; j++) {
					IFeatureReference ref = refs[j];
					// The null argument means no progress monitor. The same id on two configured
					// sites adds both features to the result.
					IFeature feature = ref.getFeature(null);
					VersionedIdentifier verId = feature.getVersionedIdentifier();
					if (features.contains(verId.getIdentifier())) {
						if (vecUpdateFeatures == null)
							vecUpdateFeatures = new Vector();
						vecUpdateFeatures.add(feature);
					}
				}
			}
			if (vecUpdateFeatures != null && vecUpdateFeatures.size() >0) {
				return (IFeature[]) vecUpdateFeatures.toArray(new IFeature[vecUpdateFeatures.size()]);
			}
		} catch (CoreException e) {
			// treated as no matching features
		}
		return null;
	}

	/**
	 * Splits the text on line breaks. For example, a valid URL line, then a bad line, then another
	 * valid URL line gives two URLs. An empty string gives an empty array, so no search site is
	 * added.
	 */
	private static URL[] toURLs(String urlsText) {
		List<URL> urls = new ArrayList<URL>();
		BufferedReader r = new BufferedReader(new StringReader(urlsText));
		while (true) {
			try {
				String line = r.readLine();
				if (line == null)
					break;
				// MalformedURLException is a subclass of IOException, so the catch below skips
				// each line that does not parse as a URL.
				urls.add(new URL(line));
			} catch (IOException e) {
				// skip lines that are not valid URLs
			}
		}

		return urls.toArray(new URL[urls.size()]);
	}
}
