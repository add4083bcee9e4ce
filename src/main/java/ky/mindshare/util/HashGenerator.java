package ky.mindshare.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Creates MD5 and SHA-1 hashes of byte arrays, strings and files.
 */
public class HashGenerator {
	/**
	 * Digests are created lazily and reused; the methods are synchronized because one digest
	 * object must not be shared by concurrent calls.
	 */
	private MessageDigest md5Digest;
	private MessageDigest shaDigest;
	/**
	 * Generates the MD5 hash of a binary input
	 */
	public synchronized byte[] md5(byte[] msg)  {
		try {
			if(md5Digest == null) {
				md5Digest=MessageDigest.getInstance("MD5");
			}
			md5Digest.update(msg);
			// digest() also resets the digest, so each call starts from an empty state.
			byte[] digest = md5Digest.digest();
			return digest;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Exits the whole VM with status 0 if the algorithm is unavailable.
			System.exit(0); //something is not right with this implementation of the Java VM 
			return msg;
		}
	}
	/**
	 * Generates the MD5 hash of the bytes of a string passed in
	 */
	public synchronized byte[] md5(String msg) {
		return md5(msg.getBytes());
	}
	/**
	 * Create an MD5 hash of a file's contents.
	 */
	public synchronized byte[] md5(File target) throws IOException, FileNotFoundException {
		if(md5Digest == null) {
			// Hashing an empty array only serves to create the digest; its result is discarded.
			md5(new byte[0]); //creates the digest on first use
		}
		byte[] b = new byte[1024];
		//create a file input stream of the file passed in and write the bytes to the digest stream
		BufferedInputStream fs = new BufferedInputStream(new FileInputStream(target));
		//the var that holds the current number of bytes being read in the buffer
		int numBytes;
		try {
			while ((numBytes = fs.read(b)) != -1)
			{
				// Only the count actually read is fed in, since the last read may fill less than
				// 1024 bytes.
				md5Digest.update(b, 0, numBytes);
			}
			byte[] digest = md5Digest.digest();
			return digest; 
		} finally {
			// Closed even when reading throws, and the digest is left empty for the next call.
			md5Digest.reset();
			fs.close(); 
		}
	}
	/**
	 * Generates the SHA hash of a binary input
	 */
	public synchronized byte[] sha(byte[] msg)  {
		try {
			if(shaDigest == null) {
				shaDigest=MessageDigest.getInstance("SHA-1"); 
			}
			shaDigest.update(msg);
			byte[] digest = shaDigest.digest();
			return digest;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.exit(0); //something is not right with this implementation of the Java VM 
			return msg;
		}
	}
	/**
	 * Generates the SHA hash of the bytes of a string passed in
	 */
	public synchronized byte[] sha(String msg) {
		return sha(msg.getBytes());
	}
	/**
	 * Create an SHA hash of a file's contents.
	 */
	public synchronized byte[] sha(File target) throws IOException, FileNotFoundException {
		if(shaDigest == null) {
			// Hashing an empty array only serves to create the digest; its result is discarded.
			sha(new byte[0]); //creates the digest on first use
		}
		byte[] b = new byte[1024];
		//create a file input stream of the file passed in and write the bytes to the digest stream
		BufferedInputStream fs = new BufferedInputStream(new FileInputStream(target));
		
		//the var that holds the current number of bytes being read in the buffer
		int numBytes; 
		try {
			while ((numBytes = fs.read(b)) != -1)
			{
				shaDigest.update(b, 0, numBytes);
			}
			byte[] digest = shaDigest.digest();
			return digest; 
		} finally {
			shaDigest.reset();
			fs.close(); 
		}
	}
}
