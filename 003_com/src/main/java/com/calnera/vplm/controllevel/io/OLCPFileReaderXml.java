/*
 * Loads the required and supplied certificate XML files from disk into the token store inherited
 * from OLCPReaderXml. read resolves each file under a root folder given by the caller, or, when
 * that root is null, under the WEB-INF folder found in the path of this class's own resource. The
 * required file is parsed first, into required tokens. The supplied file is then kept as filtered
 * raw text and also parsed into supplied tokens. A missing or unresolvable file is skipped without
 * error, while a parse failure becomes an OLCPEnvException.
 */
package com.calnera.vplm.controllevel.io;

import com.calnera.vplm.controllevel.OLCPBasic;
import com.calnera.vplm.controllevel.OLCPCertifReader;
import com.calnera.vplm.controllevel.OLCPEnvException;
import com.calnera.vplm.controllevel.OLCPException;
import com.calnera.vplm.controllevel.OLTPToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class OLCPFileReaderXml extends OLCPReaderXml
{
	private String _certifReqByServerFileXml = null; 
	private String _certifSupByServerFileXml = null;

	/**
	 * Stores only the file names; nothing is opened until read is called.
	 */
	public OLCPFileReaderXml(String certifSuppFileName, String certifReqFileName)
	{
		_certifSupByServerFileXml = certifSuppFileName; 
		_certifReqByServerFileXml = certifReqFileName;
	}


	public void read(String certifRootPath) throws OLCPException
	{
		//-----------------------------------------------------------------------------
		//---- 1 - first Parse certificate required by server
		//---- 2 - second Parse certificate supplied by server
		//-----------------------------------------------------------------------------

		File reqFile = null;
		BufferedReader bf = null;

		// A non-null root is used directly, giving root + "/" + name. For example, "/opt/certs"
		// and "req.xml" give "/opt/certs/req.xml".
		if (certifRootPath != null)
			reqFile = new File(certifRootPath +"/" + _certifReqByServerFileXml);
		else
		{
			URL url = OLCPFileReaderXml.class.getResource("OLCPFileReaderXml.class");
			if (url!=null)
			{
				// Strips any jar: and file: prefix to get a plain path. For example,
				// "file:/srv/app/WEB-INF/classes/com/x/OLCPFileReaderXml.class" becomes
				// "/srv/app/WEB-INF/classes/com/x/OLCPFileReaderXml.class".
				String certifilepath = url.getFile();
				if(certifilepath.startsWith("jar:")){
					certifilepath = certifilepath.substring("jar:".length());
				}
                if(certifilepath.startsWith("file:")){
                    certifilepath = certifilepath.substring("file:".length());
                }
				// The path is cut just after the slash that follows the last WEB-INF, so the
				// example yields "/srv/app/WEB-INF/" before CertifRootPath and the file name are
				// appended. With no WEB-INF in the path, reqFile stays null and this certificate
				// is skipped.
				int indexw = certifilepath.lastIndexOf("WEB-INF");
				if (indexw!=-1) 
				{
					String webinfpath = certifilepath.substring(0,indexw+"WEB-INF/".length());
					certifilepath = webinfpath + OLCPCertifReader.CertifRootPath+"/"+_certifReqByServerFileXml;

					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml::read file certificate path is: " + certifilepath);

					reqFile = new File(certifilepath);

					if (reqFile.exists())
					{
						// This notice is printed whenever the file exists, whatever the trace
						// setting.
						System.out.print("[WARNING] OLCP ");
						System.out.println("msg=The certificat required file " + certifilepath + " found");

					}else 
					{
						if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml The file: " + _certifReqByServerFileXml + " not exist ");
					}


				}
			} else
			{
				if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml The file: " + _certifReqByServerFileXml + " is not found ");
			}

		}

		if (reqFile != null && reqFile.exists())	
		{
			try
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// Turning off external general and parameter entities keeps the parser from
				// pulling in outside content that the certificate references.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(reqFile);
				parseRequired(doc);

			}catch(Exception e)
			{
				// Only the message of the cause is kept. Because this throws, the supplied file is
				// not attempted when the required one fails to parse.
				throw new OLCPEnvException("OLCPFileReaderXml: Error detected when parsing Request file certificate:" + e.getMessage());
			}
		}

		// Reset so that, if the supplied path cannot be resolved, the required file found above is
		// not parsed a second time as the supplier certificate.
		reqFile = null;
		bf = null;

		if (certifRootPath != null)
			reqFile = new File(certifRootPath +"/" + _certifSupByServerFileXml);
		else
		{
			URL url = OLCPFileReaderXml.class.getResource("OLCPFileReaderXml.class");
			if (url!=null)
			{
				String certifilepath = url.getFile();
				if(certifilepath.startsWith("jar:")){
					certifilepath = certifilepath.substring("jar:".length());
				}
                if(certifilepath.startsWith("file:")){
                    certifilepath = certifilepath.substring("file:".length());
                }
				int indexw = certifilepath.lastIndexOf("WEB-INF");
				if (indexw!=-1) 
				{
					String webinfpath = certifilepath.substring(0,indexw+"WEB-INF/".length());
					certifilepath = webinfpath + OLCPCertifReader.CertifRootPath+"/"+_certifSupByServerFileXml;

					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml::read file certificate path is: " + certifilepath);

					reqFile = new File(certifilepath);

					if (reqFile.exists())
					{
						System.out.print("[WARNING] OLCP ");
						System.out.println("msg=The certificat supplier file " + certifilepath + " found");

					}else 
					{
						if (OLCPBasic.isTraceActivated())System.out.println("OLCPFileReaderXml The file: " + _certifSupByServerFileXml + " not exist");
					}


				}
			} else
			{
				if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml The file: " + _certifSupByServerFileXml + " is not found ");
			}

		}

		if (reqFile != null && reqFile.exists())
		{
			try
			{
				// The file is read twice: once as raw lines for setSupplierContent, which closes
				// this reader, and then again as a DOM for parseSupplied.
				bf = new BufferedReader(new FileReader(reqFile));
				setSupplierContent(bf);  
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(reqFile);
				parseSupplied(doc);

			}catch(Exception e)
			{
				throw new OLCPEnvException("OLCPFileReaderXml:Error detected when parsing Supplier file certificate:" + e.getMessage());
			}
		}

	}

	/**
	 * Both overrides only widen the inherited protected accessors to public.
	 */
	public OLTPToken getTokens()
	{	
		return super.getTokens();
	}

	public String getSupplierContent()
	{
		return super.getSupplierContent();
	}
}
