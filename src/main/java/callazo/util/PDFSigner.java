/*
 * Signs a PDF with the first key found in a classpath keystore and can add encryption before the
 * result is written. sign opens the input, prepares a signing stamper on the output file and
 * returns it still open. encryptDucment may then be applied, and finish or close completes the
 * file.
 */
package callazo.util;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class PDFSigner 
{




	/**
	 * 签章文档
	 * @param inFile	待签章PDF文件
	 * @param outFile	目标PDF文件
	 * @throws Exception
	 */
	public PdfStamper sign(String inFile, String outFile) throws Exception
	{
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// The keystore is read from a classpath resource next to this class; its password and the
		// key's come from the system property callazo.keystore.password.
		char[] password = System.getProperty("callazo.keystore.password", "").toCharArray();
		InputStream in = PDFSigner.class.getResourceAsStream("keystore.ks");
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		// Only the first alias is used; if the keystore holds several entries, it signs with
		// whichever the enumeration yields first.
		String alias = (String) ks.aliases().nextElement();
		PrivateKey key = (PrivateKey) ks.getKey(alias, password);
		Certificate[] chain = ks.getCertificateChain(alias);
		
		PdfReader reader = new PdfReader(inFile);
		FileOutputStream fout = new FileOutputStream(outFile);
		// Passing '\0' keeps the input file's PDF version.
		PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0');
		
		PdfSignatureAppearance sap = stp.getSignatureAppearance();
		sap.setCrypto(key, chain, null, PdfSignatureAppearance.SELF_SIGNED);
		sap.setReason("生产总帐");
		sap.setLocation("成都");
		// Draws the visible signature in the box from (100,100) to (200,200) on page 1. The null
		// field name lets the library generate one.
		sap.setVisibleSignature(new Rectangle(100, 100, 200, 200), 1, null);
		
		return stp;
	}


	/**
	 * 结束操作。
	 * @throws Exception 
	 */
	public void finish(PdfStamper stamp) throws Exception 
	{
		stamp.close();
	}

	/**
	 * 将PDF文档加密
	 * @param stp
	 * @throws DocumentException 
	 */
	public void encryptDucment(PdfStamper stp, String userPassword, String ownerPwd, int permission) throws DocumentException
	{
		// Must run before the stamper is closed, because encryption is applied when the file is
		// written.
		stp.setEncryption(false, userPassword, ownerPwd, permission);
	}
	
	
	public static void main(String[] args)
	{
		PDFSigner sign = new PDFSigner();
		try {
			
			PdfStamper stamp = sign.sign("d:/out.pdf", "d:/out_signed.pdf");
			sign.encryptDucment(stamp, "", "", PdfWriter.AllowScreenReaders);
			stamp.close();			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
