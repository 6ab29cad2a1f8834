/*
 * Checks whether an application server directory matches a WAR archive, or the ematrix.war found
 * inside an EAR, and reports any differences. main gets its options from getOpts, then checkArgs
 * validates the inputs, extracting the inner war to a temp file for an EAR. main then walks each
 * archive entry: names absent on disk go to missing, and regular files whose size or SHA-256
 * digest differs go to different. getTomcatFiles then lists the whole directory, and archive paths
 * are removed from that list, which leaves files present only on disk. Exit status is 0 for a
 * match, 1 for a mismatch and 2 for bad arguments or inputs.
 */
package com.calnera.vplm.deploymentchecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.DatatypeConverter;

public class LocalDeploymentChecker {
	static String usage =
		"Usage: LocalDeploymentChecker [arguments]\n" + 
		"  -war       war filename\n" +	
		"  -ear       ear filename\n" +	
		"  -dir       application server deployment directory\n" + 
		"  -q         quiet output\n" + 
		"  -v         verbose output\n";
	static String sourceFile = null;
	static boolean earType = false;
	static String tomcatPath = null;
	static boolean quiet = false;
	static boolean verbose = false;
	static List<String> warFiles = new ArrayList<String>();
	static List<String> tomcatFiles = new ArrayList<String>();
	static List<String> different = new ArrayList<String>();
	static List<String> missing = new ArrayList<String>();
	/**
	 * Any value of the REDIRECTERRORSTREAM environment variable sends error messages to stdout
	 * instead of stderr.
	 */
	static final boolean redirectErrorStream = System.getenv("REDIRECTERRORSTREAM") != null;
	/**
	 * Set by checkArgs only for -ear, and main then opens this copy instead of sourceFile.
	 */
	static File earEmatrixTempFile = null;
	
	public static void main(String[] args) throws Exception {
		
		if (args.length == 0 )
			errorParsing();
		// -h alone prints usage and exits 0, while -h with other arguments fails in getOpts as an
		// unknown option.
		if (args.length == 1 && args[0].equalsIgnoreCase("-h") )
		{
			System.out.println(usage);
			System.exit(0);
		}
		Map<String, String> opts = getOpts(args);
		quiet = opts.containsKey("q");
		verbose = opts.containsKey("v");
		tomcatPath = opts.get("dir");
		sourceFile = ( opts.containsKey("war") ? opts.get("war"):opts.get("ear") );
		earType=opts.containsKey("ear");
		// checkArgs exits with status 2 on a bad directory or package, so the ZipFile opened below
		// points at an existing file.
		checkArgs();
		// open Zip Files.
		ZipFile zf = null;
		if( earType )
			 zf = new ZipFile(earEmatrixTempFile);
		else
			zf = new ZipFile(sourceFile);
	
		// rewrite tomcatPath
		tomcatPath = (new File(tomcatPath)).getCanonicalPath().replaceAll("\\\\", "/");
		if( !tomcatPath.endsWith("/") ){  //ensure a trailing slash
			tomcatPath += "/";
		}
		// The one instance is shared by both digest calls below, which is sound because getDigest
		// resets it first.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		try {
			// enum each entry in the war
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while( entries.hasMoreElements() ){
				ZipEntry ze = entries.nextElement();
				String zeName = ze.getName();
				File candidate = new File( tomcatPath + zeName );
				if ( candidate.exists() ){
					if ( candidate.isFile() ){
						warFiles.add(rewriteWarPath(zeName));
						// ensure size
						if ( candidate.length() == ze.getSize() ) {
							// if size is the same, we check sha256
							String zMd;
							try (InputStream zis = zf.getInputStream(ze)) {
								zMd = getDigest(zis, md, 2048);
							}
							String tMd;
							try (InputStream fis = new FileInputStream(candidate)) {
								tMd = getDigest(fis, md, 2048);
							}
				        	if( !zMd.equals(tMd) ){
				        		different.add(zeName);
				        	}
						}
						else {
							different.add(zeName);
						}
					}
					else {
						// Directory entries such as "WEB-INF/" are only recorded, so removeAll can
						// match them against getTomcatFiles' trailing-slash names.
						warFiles.add(rewriteWarPath(zeName));
					}
				} else {
					// missing
					missing.add(zeName);
				}
			}
			// Closing again in finally is harmless, as close on an already closed ZipFile has no
			// effect.
			zf.close();
			getTomcatFiles(new File(tomcatPath));
			Collections.sort(tomcatFiles);
			Collections.sort(warFiles);
			// What remains are paths that exist on disk but not in the archive, reported below as
			// missing in the install directory.
			tomcatFiles.removeAll(warFiles);
			if ( different.isEmpty() && missing.isEmpty() && tomcatFiles.isEmpty() ) {
			// In quiet mode the result is given only by the exit status, before anything is
			// printed.
			if (quiet) {
				System.exit(0);
			}	
			System.out.println("WAR deployment successfully done.");
			} else {
				if (quiet) {
					System.exit(1);
				}
				if ( !different.isEmpty() ) {
					System.out.println("Different directories/files (size or checksum)");
					if (verbose) {
						for ( String s : different ) {
							System.out.println("  " + s);
						}
					}
					else {
						// Without -v at most five entries are shown, while the on-disk-only list
						// further down is always printed in full.
						for ( int i=0; i< Math.min(5, different.size()) ; i++ ) {
							System.out.println("  " + different.get(i));
						}
					}
				}
				if ( !missing.isEmpty() ) {
					System.out.println("Missing directories/files in application server directory");
					if (verbose) {
						for ( String s : missing ) {
							System.out.println("  " + s);
						}
					}
					else {
						for ( int i=0; i< Math.min(5, missing.size()) ; i++ ) {
							System.out.println("  " + missing.get(i));
						}
					}
				}
				if ( !tomcatFiles.isEmpty() ) {
					System.out.println("Missing directories/files in install directory");
					if (verbose) {
						for ( String s : tomcatFiles ) {
							System.out.println("  " + s);
						}
					}
					else {
						for ( int i=0; i< tomcatFiles.size() ; i++ ) {
							System.out.println("  " + tomcatFiles.get(i));
						}
					}	
				}
				System.exit(1);
			}
		} finally {
			zf.close();
		}
	}
	private static String rewriteTomcatPath(String in){
		return in.replaceAll("\\\\", "/").replace(tomcatPath, "");
	}
	private static String rewriteWarPath( String in ){
		return in.replaceAll("\\\\", "/");
	}
	/**
	 * Reads the stream in chunks of byteArraySize bytes and returns the digest as uppercase hex,
	 * so equal content from archive and disk gives equal strings.
	 */
	private static String getDigest(InputStream is, MessageDigest md, int byteArraySize )
		throws NoSuchAlgorithmException, IOException {
		md.reset();
		byte[] bytes = new byte[byteArraySize];
		int numBytes;
		while ((numBytes = is.read(bytes)) != -1) {
			md.update(bytes, 0, numBytes);
		}
		byte[] digest = md.digest();
		return DatatypeConverter.printHexBinary(digest);
	}
	/**
	 * Recurses depth-first, adding each directory with a trailing "/" before its contents,
	 * matching the way zip directory entries are named.
	 */
	private static void getTomcatFiles( File file ) throws Exception {
		File[] files = file.listFiles();
		for( int i = 0 ; i < files.length ; i++ ) {
			if( files[i].isFile() ){
				tomcatFiles.add (rewriteTomcatPath(files[i].getCanonicalPath()));
			} else if( files[i].isDirectory() ) {
				tomcatFiles.add (rewriteTomcatPath(files[i].getCanonicalPath()) + "/");
				getTomcatFiles( files[i] );
			}
		}
	}
	private static void checkArgs() {
		// Check given directory
		File dirFile = new File (tomcatPath);
		if (!dirFile.exists() || !dirFile.isDirectory())
		{
			exitOnError("Error: " + tomcatPath + " is not a directory.");
		}
		// Check given file
		File packageFile = new File(sourceFile);
		if (!packageFile.exists() || !packageFile.isFile()){
			exitOnError("Error: " + sourceFile + " is not a file.");
		}
		// Check Zip file
		ZipFile zf = null;
		try {
			zf = new ZipFile(sourceFile);
			if( earType )
			{
				// search for ematrix.war in the ear file
				ZipEntry zeEmatrixWar = zf.getEntry("ematrix.war");
				if (zeEmatrixWar == null) {
					exitOnError("Error: invalid ear file.");
				}
				InputStream is = zf.getInputStream(zeEmatrixWar);
				// copy the ematrix.war to temp file
				earEmatrixTempFile = File.createTempFile("earEmatrix", ".war.tmp");
				// delete this temporary file on exit
				earEmatrixTempFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(earEmatrixTempFile);
				{
					byte[] buf = new byte[1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
				}
				fos.close();
				zf.close();
				//open the war
				zf = new ZipFile(earEmatrixTempFile);
				zf.close();
			}
		} catch (ZipException e) {
			exitOnError("Error with war/ear package: " + e.getMessage());
		} catch (Exception e){
			exitOnError("Error (catch exception): " + e.getMessage());
		}
	}
	
	/**
	 * Status 2 separates argument and input errors from a mismatch, which exits with 1.
	 */
	private static void exitOnError( String s ) {
		if( redirectErrorStream )
			System.out.println(s);
		else
			System.err.println(s);
		System.exit(2);
	}
	/**
	 * Each spec's first segment is "bin" for an option taking a value or "bool" for a flag, with
	 * "mandatory" if it must be given. The other segments name options that become unknown once
	 * this one is seen, so "-war a.war -ear b.ear" and "-q -v" both fail. Each option is removed
	 * once parsed, so a repeat also fails.
	 */
	private static Map<String, String> getOpts(String[] args) {

		Map<String, String> requiredArgs = new HashMap<String, String> ();
		requiredArgs.put("war", "bin,mandatory:ear");
		requiredArgs.put("ear", "bin,mandatory:war");
		requiredArgs.put("dir", "bin,mandatory");
		requiredArgs.put("q", "bool:v");
		requiredArgs.put("v", "bool:q");
		Map<String, String> opts = new HashMap<String, String>();
		// A non-empty lastKey means the previous option awaits a value, and the next argument is
		// taken even if it starts with "-".
		String lastKey = "";
		int i = 0;

		while (i < args.length) {
			if (lastKey.isEmpty() && args[i].startsWith("-")) {
				String key = args[i].substring(1);
				if (requiredArgs.containsKey(key)) {
					List<String> keySpec = new ArrayList<String>(Arrays
							.asList(requiredArgs.get(key).split(":")));
					// A "bin" option takes the next argument as its value. A trailing option with
					// no value leaves lastKey set, reported after the loop.
					if (keySpec.get(0).contains("bin")) {
						lastKey = key;
					} else if (keySpec.get(0).contains("bool")) {
						opts.put(key, "t");
					}
					for (String k : keySpec) {
						requiredArgs.remove(k);
					}
					requiredArgs.remove(key);
				} else {
					errorParsing();
				}
			} else if (!lastKey.isEmpty()) {
				opts.put(lastKey, args[i]);
				lastKey = "";
			} else {
				errorParsing();
			}
			i++;
		}
		if (!lastKey.isEmpty())
			errorParsing();

		// Mandatory options still left were never given, e.g. a missing -dir, or neither -war nor
		// -ear.
		for (String k : requiredArgs.keySet()) {
			if (requiredArgs.get(k).contains("mandatory")) {
				errorParsing();
			}
		}
		return opts;
	}

	/**
	 * Exits with status 2, the same code exitOnError uses.
	 */
	private static void errorParsing() {
		if( redirectErrorStream )
		{
			System.out.println("Error parsing command line.");
			System.out.println(usage);
		}
		else
		{
			System.err.println("Error parsing command line.");
			System.err.println(usage);
		}
		System.exit(2);
	}
}
