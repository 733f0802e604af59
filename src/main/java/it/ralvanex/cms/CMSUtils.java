/*
 * Produces CMS/CAdES signatures from files or streams through the signing library's envelope
 * classes. It also adds further signers and nested counter-signatures to existing envelopes,
 * encrypts files into CMS enveloped data for a set of recipient certificates, and opens a remote
 * session by signing a time-based token with a key whose certificate policy notice mentions CNS.
 * File-path overloads open the streams, delegate to a stream overload, and publish the result by
 * renaming a ".parted" temporary file over the target. Stream overloads that edit an existing
 * envelope first parse it while copying its bytes to a temporary file, then replay that file as
 * the source when writing the updated envelope. A static initializer installs the security
 * providers at class load, and a shared date parser turns optional signing-time strings into
 * dates.
 */
package it.ralvanex.cms;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.core.Util;
import it.actalis.ellips.capi.dts.DTSClient;
import it.actalis.ellips.capi.pkcs7.CounterSignedEnvelope;
import it.actalis.ellips.capi.pkcs7.SignedEnvelope;
import it.actalis.ellips.capi.pkcs7.StreamSignedEnvelope;
import it.actalis.ellips.capi.provider.Token;
import it.actalis.vol.utils.Utils;
import it.ralvanex.ca.provider.ArubaKey;
import it.ralvanex.ca.provider.ArubaProvider;
import it.ralvanex.ca.provider.remotesign.ASUtils;
import it.ralvanex.ca.provider.remotesign.CNSSession;
import it.ralvanex.ca.tsd.ArubaDTSClient;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.logging.ArubaSignLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class CMSUtils {
    
    
    private final static org.slf4j.Logger logger = ArubaSignLogger.get();
    
    static{
        
        // Runs once at class load. If provider initialization throws, the error is only logged,
        // the second provider is not registered, and the class still loads.
        try {
            Token.initializeSecurityProvider();
            Security.addProvider(new ArubaProvider());
        } catch (CapiException ex) {
            Logger.getLogger(CMSUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
  
    
    /**
     * Shared by every caller; SimpleDateFormat keeps mutable parse state, which is why
     * stringToTime is synchronized.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    /**
     * Turns an optional signing-time string into a Date: null means the current time, otherwise
     * the text must match the dd/MM/yyyy HH:mm:ss pattern in the JVM default time zone or a
     * ParseException reaches the caller; since the format is lenient by default, an out-of-range
     * field such as day 32 rolls into the next month instead of failing.
     */
    private static synchronized Date stringToTime(String time) throws ParseException{
        Date objReturn = null;
        if (time != null){
            
            try {
                objReturn = dateFormat.parse(time);
            } catch (ParseException ex) {
                
                throw ex;
            }
            
        }else{
            objReturn = new Date();
        }
        return objReturn;
    }
    
    
    
    /**
     * Signs with a token and alias given directly. detach picks envelope mode 2, otherwise mode 1,
     * and addMark requests a SHA-256 signature timestamp from a client built from conf with its
     * TSA policy. Unlike the key-based stream overload, this one does not close the envelope.
     */
    public static void createCadesSignature(InputStream in,OutputStream out,TokenSpi tk,String alias,ConfigParameter conf,boolean addMark,boolean detach,String SigningTime) throws CapiException, ParseException{
        StreamSignedEnvelope envelope = null;
        if (detach){
            envelope = new StreamSignedEnvelope(2);
        }else{
            envelope = new StreamSignedEnvelope(1);
        }
        if (addMark) {
                DTSClient cli = new ArubaDTSClient(conf);
                envelope.setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
        }
        envelope.addSigner(tk, alias, stringToTime(SigningTime), in, out);
         
    }
    
    
    
    /**
     * Convenience form that always takes the streaming path (returnder false).
     */
    public static void createCadesSignature(String in, String out,
            ArubaKey privateKey, ConfigParameter conf, boolean addMark,boolean detach, String SigningTime)
            throws Exception {
        createCadesSignature(in, out, privateKey, conf, addMark,detach, SigningTime, false);
    }
    
    /**
     * Writes the signature to out + ".parted" and replaces out only once signing has succeeded, so
     * a failure never leaves a half-written file under the final name. Example: out = sig.p7m
     * signs into sig.p7m.parted, deletes any existing sig.p7m, then renames the temporary file to
     * sig.p7m.
     */
    public static void createCadesSignature(String in, String out,
            ArubaKey privateKey, ConfigParameter conf, boolean addMark,boolean detach, String SigningTime,boolean returnder)
            throws Exception {
        
        FileInputStream objIn = new FileInputStream(in);
        FileOutputStream objOut = new FileOutputStream(out+".parted");
        logger.debug("File Temporaneo : {}.parted",out);
        try {

            createCadesSignature(objIn, objOut, privateKey, conf, addMark,detach, SigningTime,returnder);
            // Streams are closed and nulled before the rename so the temporary file is complete
            // and the catch and finally blocks skip closing them again.
            objOut.close();
            objOut = null;
            objIn.close();
            objIn = null;
            File fout = new File(out);
            logger.debug("File Temporaneo : {}.parted",out);
            File ftmp = new File(out+".parted");
            // File.renameTo does not overwrite on every platform, so any existing target is
            // deleted first; a false result becomes an IOException.
            if (fout.exists()) fout.delete();
            boolean copiato = ftmp.renameTo(fout);
            logger.debug("rename con esito {} al file {}",copiato,fout.getAbsolutePath());
            if (!copiato) throw new IOException("Unable to write file");
        } catch (Exception ex) {
            // On any failure the streams are closed, the partial file is removed, and the
            // exception is logged and rethrown; finally repeats the same cleanup for both the
            // success and the failure path.
            if (objOut != null) objOut.close();
            if (objIn != null) objIn.close();
            File ftmp = new File(out + ".parted");
            if (ftmp.exists()) ftmp.delete();
            ArubaSignLogger.get().error(null,ex);
            throw ex;
        } finally{
            if (objOut != null) objOut.close();
            if (objIn != null) objIn.close();
            File ftmp = new File(out + ".parted");
            if (ftmp.exists()) ftmp.delete();
        }
        
    }
    
    public static void createCadesSignature(InputStream objIn,
            OutputStream objOut, ArubaKey privateKey, ConfigParameter conf, boolean addMark,boolean detach, String SigningTime)
            throws CapiException, IOException, ParseException {
        createCadesSignature(objIn, objOut, privateKey, conf, addMark, detach, SigningTime, false);
    }
    
    /**
     * With returnder false the content is streamed through a StreamSignedEnvelope, which is closed
     * after addSigner. With returnder true the whole input is read into memory, signed with a
     * SignedEnvelope, and written to out as binary.
     */
    public static void createCadesSignature(InputStream objIn,
            OutputStream objOut, ArubaKey privateKey, ConfigParameter conf, boolean addMark,boolean detach, String SigningTime,boolean returnder)
            throws CapiException, IOException, ParseException {
        if (!returnder){
            StreamSignedEnvelope envelope = null;
            if (detach){
                envelope = new StreamSignedEnvelope(2);
            }else{
                envelope = new StreamSignedEnvelope(1);
            }
            TokenSpi tk = privateKey.getToken();
             if (addMark) {
                DTSClient cli = new ArubaDTSClient(conf);
                envelope.setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
             }
            envelope.addSigner(tk, privateKey.getActalisAlias(),stringToTime(SigningTime), objIn, objOut);
            envelope.close();
        }else{
            SignedEnvelope envelope = null;
            if (detach){
                envelope = new SignedEnvelope(2);
            }else{
                envelope = new SignedEnvelope(1);
            }
            TokenSpi tk = privateKey.getToken();
             if (addMark) {
                DTSClient cli = new ArubaDTSClient(conf);
                envelope.setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
             }
            // Reads the entire input into a byte array, so memory use grows with the content size.
            envelope.setData(Util.getBytesFromInputStream(objIn));
            envelope.addSigner(tk, privateKey.getActalisAlias(),stringToTime(SigningTime));
            // getEncoded yields base64 text, and decoding it writes the binary encoding to out.
            objOut.write(Util.base64Decode(envelope.getEncoded().getBytes()));
        }
    }
    
    
    
    private static void addCadesSignatureFromHash(String in,String out,byte[] messagedigest,X509Certificate cert,PrivateKey privateKey, Provider prov,ConfigParameter objConf,boolean addMark,boolean countersignature,String profile,String SigningTime) throws Exception{
    }
    
    
    // Signed envelope flagged as a counter-signature envelope
    private static class PrivCounterSignedEnvelope extends SignedEnvelope{

        /**
         * Mode 2 envelope with the inherited counter-signature flag set; createCadesSignatureHash
         * uses it when countersignature is true.
         */
        PrivCounterSignedEnvelope() throws CapiException {
            super(2);
           isCounterSignedEnv = true;
           
        }
        
    }
    
    
    /**
     * Signs a precomputed digest instead of content: the whole hash stream is read into memory and
     * handed to setData with mode 2, and the resulting base64 envelope is decoded straight into
     * out. Exceptions are logged and rethrown unchanged.
     */
    public static void createCadesSignatureHash(InputStream hash,
            OutputStream out, ArubaKey privateKey, ConfigParameter conf, boolean addmark,boolean countersignature, String SigningTime)
            throws Exception {
        try {
            byte[] arrHash = Utils.toByteArray(hash);
            SignedEnvelope envelope = null;
            if (!countersignature) {
                envelope = new SignedEnvelope(2);
            } else {
                envelope = new PrivCounterSignedEnvelope();
        }
            envelope.setData(arrHash, 2);
            TokenSpi tk = privateKey.getToken();

             if (addmark) {
                DTSClient cli = new ArubaDTSClient(conf);
                envelope.setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
            }
            envelope.addSigner(tk, privateKey.getActalisAlias(), stringToTime(SigningTime));

            String PEMenv = envelope.getEncoded();
            ByteArrayInputStream is = new ByteArrayInputStream(PEMenv.getBytes());
            Util.base64Decode(is, out);
            is.close();
            
        } catch (Exception ex) {

            ArubaSignLogger.get().error(null, ex);
            throw ex;
        }
        
    }
    
    
    /**
     * File wrapper using the same .parted-then-rename scheme as createCadesSignature. Only
     * IOExceptions are logged here; other exceptions go through the finally cleanup and propagate.
     */
    public static void createCadesCounterSignature(String in, String out,
            ArubaKey privateKey, String signer_path, ConfigParameter objConf, boolean addMark, String SigningTime)
            throws CapiException, IOException, ParseException {
        FileInputStream objIn = new FileInputStream(in);
        FileOutputStream objOut = new FileOutputStream(out+".parted");
        logger.debug("File Temporaneo : {}.parted",out);
        try {
            createCadesCounterSignature(objIn, objOut, privateKey, signer_path, objConf, addMark, SigningTime);
            objOut.close();
            objOut = null;
            objIn.close();
            objIn = null;
            File fout = new File(out);
            logger.debug("File Temporaneo : {}.parted",out);
            File ftmp = new File(out+".parted");
            if (fout.exists()) fout.delete();
            boolean copiato = ftmp.renameTo(fout);
            logger.debug("rename con esito {} al file {}",copiato,fout.getAbsolutePath());
            if (!copiato) throw new IOException("Unable to write file");
        } catch (IOException ex) {
            ArubaSignLogger.get().error(null,ex);
            throw ex;
        } finally{
            if (objOut != null) objOut.close();
            if (objIn != null) objIn.close();
            File ftmp = new File(out + ".parted");
            if (ftmp.exists()) ftmp.delete();
        }
    }
    
    /**
     * Adds a counter-signature below the signer chosen by signer_path. Example: "0:1" takes
     * counter-signature 0 of the envelope, then counter-signature 1 of that one. The new signer is
     * added to the last element, and the chain is written back from the deepest level up, with the
     * outermost step streaming the rewritten envelope to out.
     */
    public static void createCadesCounterSignature(InputStream in, OutputStream out, ArubaKey privateKey, String signer_path, ConfigParameter conf, boolean addMark, String SigningTime)throws CapiException, IOException, ParseException{
        OutputStream objTempOut = null;
        File tmp_out = null;
        FileInputStream fis = null;
        StreamSignedEnvelope envelope = null;
        
        try {
            
            // Null is rejected before any temp file exists. An empty string splits to one empty
            // element, and Integer.parseInt then throws NumberFormatException, as it does for any
            // non-numeric segment.
            if (signer_path == null) throw new IOException("Invalid signer path");
            
            TokenSpi tk = privateKey.getToken();
            // The constructor parses the input envelope while writing into this temp file, and its
            // bytes are read back later as the source for setCounterSignature. deleteOnExit backs
            // up the explicit delete in finally.
            tmp_out = File.createTempFile("TMP",".bin");
            tmp_out.deleteOnExit();
            objTempOut = new FileOutputStream(tmp_out);
            envelope = new StreamSignedEnvelope(in, objTempOut);
            // Closed before the temp file is read back so the reader sees every byte written
            // during parsing.
            objTempOut.close();
            objTempOut = null;
            // signer path: colon-separated indexes walking down nested counter-signatures
            String[] paths = signer_path.split(":");
            if (paths.length > 0){
                CounterSignedEnvelope[] counter_envelops = new CounterSignedEnvelope[paths.length];
                for (int i = 0;i<paths.length;i++){
                    int current_path = Integer.parseInt(paths[i]);
                    if (i == 0){
                    counter_envelops[i] = envelope.getCounterSignature(current_path);
                    }else{counter_envelops[i] = counter_envelops[i-1].getCounterSignature(current_path);}
                }
                if (addMark){
                    DTSClient cli = new ArubaDTSClient(conf);
                    counter_envelops[paths.length-1].setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
                }
                
                // Only the deepest counter-signature receives the new signer and the optional
                // timestamp.
                counter_envelops[paths.length-1].addSigner(tk, privateKey.getActalisAlias(), stringToTime(SigningTime));
                fis = new FileInputStream(tmp_out);
                // Walks back up the chain so each modified child is stored in its parent before
                // that parent is itself stored. Index 0 stores into the top envelope, which
                // rewrites it from the temp file to out.
                for (int i = paths.length - 1;i >= 0;i--){
                    int current_path = Integer.parseInt(paths[i]);
                    if (i == 0){
                        envelope.setCounterSignature(current_path, counter_envelops[i], fis,out);
                        }else{counter_envelops[i-1].setCounterSignature(current_path, counter_envelops[i]);}
                }
                fis.close();
                fis = null;
                
            }
            
        } finally{
            // Temp file cleanup runs whether or not signing succeeded, and the envelope is closed
            // last.
            if (tmp_out != null){
              if (objTempOut != null) objTempOut.close();
              tmp_out.delete();
            }
            if (fis != null) fis.close();
            if (envelope != null) envelope.close();
        }
    }
    
    
    
    
    
    /**
     * File wrapper for adding another signer, using the same .parted-then-rename scheme.
     */
    public static void addCadesSignature(String in, String out,
            ArubaKey privateKey, ConfigParameter objConf,boolean addMark, String SigningTime)
            throws CapiException, IOException, ParseException {
        FileInputStream objIn = new FileInputStream(in);
        FileOutputStream objOut = new FileOutputStream(out+".parted");
        logger.debug("File Temporaneo : {}.parted", out);
        try {
            addCadesSignature(objIn, objOut, privateKey, objConf, addMark,SigningTime);
            objOut.close();
            objOut = null;
            objIn.close();
            objIn = null;
            File fout = new File(out);
            logger.debug("File Temporaneo : {}.parted", out);
            File ftmp = new File(out+".parted");
            if (fout.exists()) fout.delete();
            boolean copiato = ftmp.renameTo(fout);
            logger.debug("rename con esito {} al file {}",copiato,fout.getAbsolutePath());
            if (!copiato) throw new IOException("Unable to write file");
            
        } catch (IOException ex) {
            ArubaSignLogger.get().error(null,ex);
            throw ex;
        } finally{
            if (objOut != null) objOut.close();
            if (objIn != null) objIn.close();
            File ftmp = new File(out + ".parted");
            if (ftmp.exists()) ftmp.delete();
        }
    }
    
    /**
     * Adds another signer to an existing envelope read from in. Parsing copies the envelope into a
     * temp file, which is then reopened as the source so addSigner can write the envelope with the
     * extra signer to out.
     */
    public static void addCadesSignature(InputStream in, OutputStream out, TokenSpi tk, String alias, ConfigParameter conf, boolean addMark, String SigningTime) throws CapiException, IOException, ParseException{
        OutputStream objTempOut = null;
        InputStream tmpIn = null;
        File tmp_out = null;
        try {
            tmp_out = File.createTempFile("TMP",".bin");
            tmp_out.deleteOnExit();
            objTempOut = new FileOutputStream(tmp_out);
            StreamSignedEnvelope envelope = new StreamSignedEnvelope(in, objTempOut);
            // Closed before the temp file is reopened for reading so the reader sees every byte
            // written.
            objTempOut.close();
            objTempOut = null;
            tmpIn = new FileInputStream(tmp_out);
            if (addMark){
                DTSClient cli = new ArubaDTSClient(conf);
                envelope.setSignatureTimeStampParams("SHA-256", conf.getTSAPolicy(), true, cli);
            }
            envelope.addSigner(tk, alias, stringToTime(SigningTime), tmpIn, out);
            tmpIn.close();
            tmpIn = null;
        } finally{
            if (tmp_out != null){
              if (objTempOut != null) objTempOut.close();
              if (tmpIn != null) tmpIn.close();
              tmp_out.delete();
            }
        }
    }
    
    /**
     * Splits the key into its token and alias and delegates.
     */
    public static void addCadesSignature(InputStream in, OutputStream out, ArubaKey privateKey, ConfigParameter conf, boolean addMark, String SigningTime) throws CapiException, IOException, ParseException{
        addCadesSignature(in, out, privateKey.getToken(), privateKey.getActalisAlias(), conf, addMark, SigningTime);
    }
    
   
    
    /**
     * Encrypts a file into CMS enveloped data with one key-transport recipient per certificate.
     * algo is a dotted content-encryption OID and defaults to the triple-DES CBC constant when
     * null, and Provider names the JCA provider used to build the encryptor. Output goes through
     * out + ".parted" and is renamed over out on success.
     */
    public static void createSafeEnvelop(String in, String out,X509Certificate[] cert,String Provider,String algo) throws FileNotFoundException, IOException, NoSuchAlgorithmException, CMSException, NoSuchProviderException, CertificateEncodingException {
        FileInputStream objIn = new FileInputStream(in);
        FileOutputStream objOut = new FileOutputStream(out+".parted");
        File fout = new File(out);
        File ftmp = new File(out+".parted");
        try{
            // Content is copied in 64000-byte chunks, so large files are never held in memory at
            // once.
            byte[] buf = new byte[64000];
            CMSEnvelopedDataStreamGenerator gen = new CMSEnvelopedDataStreamGenerator();
            for (int i = 0;i<cert.length;i++){
               gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert[i]) );
            }
            
            // The first chunk is read before the generator is opened. The loop writes it and keeps
            // reading until read returns -1, so an empty input writes nothing into safeOut.
            int reads = objIn.read(buf);
            if (algo == null) algo =  CMSEnvelopedDataGenerator.DES_EDE3_CBC;
            JceCMSContentEncryptorBuilder jceceb = new JceCMSContentEncryptorBuilder(
                new ASN1ObjectIdentifier(algo)
            ).setProvider(Provider);
            OutputStream safeOut = gen.open(objOut, jceceb.build());
            while (reads != -1){
                safeOut.write(buf,0,reads);
                reads = objIn.read(buf);
        }
        // Closing safeOut completes the enveloped-data encoding, so it must come before objOut is
        // closed and before the rename.
        safeOut.close();
        objOut.close();
        objOut = null;
        objIn.close();
        objIn = null;
        
        if (fout.exists()) fout.delete();
        boolean copiato = ftmp.renameTo(fout);
        if (!copiato) throw new IOException("Unable to write file");
        } finally{
            // Close failures here are only logged so they don't hide the exception that led into
            // finally, and any leftover .parted file is removed.
            if( objOut != null){
                try{objOut.close();}
                catch ( IOException ex){
                    logger.error(ex.getMessage());
                }
            }
            if( objIn != null){
                try{objIn.close();}
                catch ( IOException ex){
                    logger.error(ex.getMessage());
                }
            }
            if (ftmp.exists()){
                try{ ftmp.delete();
                }catch (Exception ex){
                    logger.error(ex.getMessage());
                }
               
            }
        }

    }
    
    /**
     * Builds the login token: the current time in milliseconds as ASCII decimal digits, signed
     * attached through the streaming path, without a timestamp and with the current time as the
     * signing time. The returned bytes are the complete signed envelope.
     */
    public static byte[] createCNSToken(ArubaKey key,ConfigParameter conf) throws CapiException, IOException, ParseException{
        byte[] arrReturn = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream is = null;
        try{
            Date date = new Date();
            byte[] data = String.valueOf(date.getTime()).getBytes("ASCII");
            is = new ByteArrayInputStream(data);
            CMSUtils.createCadesSignature(is, os, key,conf, false,false,null,false);
            arrReturn = os.toByteArray();
            logger.debug("Token CNS Creato Con successo");
            }catch (CapiException ex){
                logger.error(ex.getMessage());
                throw ex;
            }finally{
                if (is != null){ 
                    
                    try {
                        is.close();
                    } catch (IOException ex) {
                        logger.error(null, ex);
                    }
                }
                if (os != null){ 
                    try {
                        // Closing a ByteArrayOutputStream has no effect, and the bytes were
                        // already copied out by toByteArray.
                        os.close();
                    } catch (IOException ex) {
                        logger.error(null, ex);
                    }
                }
            }
        return arrReturn;
        }
    
    /**
     * Opens a remote session for username and domain. It scans the keystore for a certificate
     * whose policy user-notice text contains "(CNS)", unlocks that key with pin, signs a token
     * with it and passes the token to ASUtils.openCNSSession. The result is reported through the
     * session's error code, which starts at -4 and is overwritten by the branches below.
     */
    public static CNSSession createCNSSession(String username,String domain,String pin) throws Exception{
        
        CNSSession objReturn = new CNSSession();
        objReturn.setError_code(-4);  //IMPOSSIBILE INIZIALIZZARE TOKEN
        // KeyStore.getInstance throws KeyStoreException unless an installed provider offers the
        // AKS type. This call and load run outside the try, so their failures propagate without an
        // error code.
        KeyStore objKStore = KeyStore.getInstance("AKS");
        ConfigParameter conf = new ConfigParameter(1);
        
        objKStore.load(conf);
        ArubaSignLogger.get().debug("Caricamento Completato");
        Enumeration<String> aliases = objKStore.aliases();
        String sel_alias = null;
        X509Certificate sel_cert = null;
        ArubaKey sel_key = null;
        try {
            while (aliases.hasMoreElements()  ) {
                
                String alias = aliases.nextElement();
                if (ArubaSignLogger.get().isDebugEnabled()) ArubaSignLogger.get().debug("Alis:" + (alias));
                // A null certificate makes getExtensionValue return null, which leads to the
                // no-policy branch.
                X509Certificate cert = (X509Certificate) objKStore.getCertificate(alias);

                // The certificatePolicies extension is a sequence of PolicyInformation. Each entry
                // may carry qualifiers, and each qualifier is a sequence of a qualifier id
                // followed by its value.
                ASN1Primitive derPolicies = getExtensionValue(cert, X509Extension.certificatePolicies.getId());
                if (derPolicies != null){
                    ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(derPolicies.getEncoded("DER"))).readObject();
                    for (int y = 0;y<seq.size();y++){
                        PolicyInformation objPol = PolicyInformation.getInstance(seq.getObjectAt(y));
                        System.out.println("" + objPol.getPolicyIdentifier().getId());
                        if (objPol.getPolicyQualifiers() != null){
                            for (int i = 0;i<objPol.getPolicyQualifiers().size();i++){
                                ASN1Encodable o = objPol.getPolicyQualifiers().getObjectAt(i);
                                if (o instanceof ASN1Sequence){
                                    ASN1Encodable o2 = ((ASN1Sequence)o).getObjectAt(0);
                                    // id-qt-unotice
                                    if (o2.toString().equals("1.3.6.1.5.5.7.2.2")){
                                        UserNotice objNotice = UserNotice.getInstance(((ASN1Sequence)o).getObjectAt(1));

                                        System.out.println("User Notice" + objNotice.getExplicitText().getString());
                                        if (objNotice.getExplicitText().getString().contains("(CNS)")){
                                            sel_alias = alias;
                                            sel_cert = cert;
                                            
                                            // The key is unlocked with the PIN only for the
                                            // matching alias, so a wrong PIN surfaces here as an
                                            // exception that is handled at the end of the method.
                                            sel_key = (ArubaKey) objKStore.getKey(alias, pin.toCharArray());
                                            // This break exits only the qualifier loop; the check
                                            // after that loop exits the policy loop.
                                            break;
                                        }
                                    }

                                }

                            }
                            if (sel_alias != null) break;
                        }

                    }
                }
                else ArubaSignLogger.get().debug("Nessun policy trovato");
            }
        if (sel_alias != null){
            logger.info("Creo Token CNS...");
            // If the token comes back null, the error code keeps its initial value.
            byte[] token =  createCNSToken(sel_key,conf);
            if (token != null){
                logger.debug("...Token creato correttamente inizio apertura sesione cns...");
                objReturn = ASUtils.openCNSSession(conf, username, domain, token);
                if (objReturn.getError_code() == 0)     logger.debug("...Sessione CNS APerta correttamente...");   
                else logger.debug("...Errore apertura sessione numero: {}",objReturn.getError_code());
                } else
                    logger.debug("...Impossibile firmare il token CNS");
            }else{
                objReturn.setError_code(-2); //NESSUNA Chiave CNS Trovata
            }
        } catch (Exception ex) {

            logger.error(null,ex);
            // Only exceptions whose message contains "INCORRE" are absorbed and reported through
            // the error code. Any other exception, or one with no message, is rethrown after
            // logging.
            if (ex.getMessage() == null || !ex.getMessage().contains("INCORRE")) throw ex;
            objReturn.setError_code(-1);   //PIN ERRATO
        }
            
        return objReturn;
    }
    
    /**
     * X509Certificate.getExtensionValue returns the DER OCTET STRING that wraps the extension
     * value, so the outer octet string is parsed first and its contents are parsed again to get
     * the extension's own ASN.1 object. Returns null for a null certificate or an absent
     * extension.
     */
    private static ASN1Primitive getExtensionValue(X509Certificate cert, String oid) throws IOException {
        if (cert == null) 
            return null;

        byte[] bytes = cert.getExtensionValue(oid);
        if (bytes == null)
            return null;

        ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();

        aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
        return aIn.readObject();
    }
    
}
