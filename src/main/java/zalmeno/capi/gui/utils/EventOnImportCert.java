package zalmeno.capi.gui.utils;

import it.actalis.ellips.capi.core.Certificate;

/**
 * Gestore dell'import di un certificato in DB, passato a frmShowCert dal chiamante.
 */
public interface EventOnImportCert {

	void importCertificateIntoDB(Certificate cert);
}
