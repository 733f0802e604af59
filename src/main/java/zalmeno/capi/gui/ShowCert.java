package zalmeno.capi.gui;

import it.actalis.ellips.capi.core.Certificate;

import java.util.ResourceBundle;

import javax.swing.JDialog;

// SKELETON, to be filled: frmShowCert under the name the trust dialog calls, modal
public class ShowCert extends frmShowCert {

    public ShowCert(JDialog parent, String title, Certificate cert) {
        super(null, true, ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba"));
        throw new UnsupportedOperationException("TODO");
    }
}
