package edu.renvonia.blaise.version2.util;

import com.apple.eio.FileManager;

import java.io.File;
import java.io.FileNotFoundException;

public class MacInstall {
	
	public static boolean installNeeded() {
		String user = Constants.getUser();
		if (user == null)
			return true;
		if (user.equals(System.getProperty("user.name")))
			return false;
		else
			return true;
	}
	
	public static void doMacInstall() {
		////////////Install Files in ~Library/Application Support/Blaise
		//Get ~ library via:
		String asup = null;
		try {
			// user domain, 'asup' (Application Support) folder type
			asup = FileManager.findFolder((short) -32763, 1634956656);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("asup:" + asup);
		
		String blaiseDir = asup + File.separator + "Blaise" + File.separator;
		System.out.println(blaiseDir);
		
		File dir = new File(blaiseDir);
		if ((!dir.exists()) && !dir.mkdirs()) {
			System.out.println("Couldn't create Blaise Application Support Directories.  Aborting");
			return;
		}
		
		//Ok, we now have a valid Blaise Directory set up.  Write the props file.
		Constants.reWritePropsFile(blaiseDir);
		//and parse those props now
		Constants.parsePropsFile(Constants.file);
	}
	
	public static void main(String[] argv) {
		doMacInstall();
	}

}
