package com.ellebex.net.datamng;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.utils.mLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.StreamCorruptedException;

/**
 * Static helpers that save and load strings and serialized objects, either in AppDataFiles on
 * external storage or in the app's private files. Failures are logged or ignored and show up as
 * null, empty or partial results, never as checked exceptions.
 */
public final class DeviceStorageManager{

    /**
     * Each name is shared by a save method and its matching load method. Renaming one means files
     * already on devices are no longer found.
     */
    protected static String DEFAULT_SD_FOLDER_NAME 			= "AppDataFiles";
    /**
     * The same name is used in the external AppDataFiles folder and in internal private storage,
     * and the two copies are independent of each other.
     */
    protected static String DEFAULT_PLATFORM_FILE_NAME 		= "TempPlatformData.txt";
    protected static String DEFAULT_CONFIGURATION_FILE_NAME = "ConfigData.data";
    protected static String DEFAULT_LANGUAGE_PREFIX         = "Lang_";
    protected static String DEFAULT_VISITOR_DATA_FILE_NAME = "VisitorData.data";

    /**
     * This method should be used to store the string in external storage on the SD card.
     * @param inputString - String to be saved.
     */
    public static void storeStringToExternalStorage(String inputString){

        // Creates AppDataFiles when storage is mounted, so the FileWriter below has a parent
        // directory.
        initExternalPublicStorageDirectory();

        File outerPublicFile = null;

        // When external storage is not mounted the file stays null and nothing is written, without
        // any log.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+DEFAULT_PLATFORM_FILE_NAME);

            if(outerPublicFile.exists()) outerPublicFile.delete();
        }

        try{

            // A null inputString still deletes the earlier file above and leaves no file.
            if(outerPublicFile != null && inputString != null){

                FileWriter writer = new FileWriter(outerPublicFile);

                writer.append(inputString);

                writer.flush();

                writer.close();
            }

        } catch (IOException e) {
            mLogger.printDebug("DEBUG MESSAGE : "+e.toString());
        }

    }

    /**
     * This method should be used to store the string in external storage on the SD card.
     * @param inputString - String to be saved.
     * @param filename - The name of the text file (String without the .txt)
     */
    public static void storeStringToExternalStorage(String inputString, String filename){

        initExternalPublicStorageDirectory();

        File outerPublicFile = null;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            // For filename "prices" the path is <external root>/AppDataFiles/prices.txt, which
            // getStringFromExternalStorage(String) reads back.
            outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+filename+".txt");

            if(outerPublicFile.exists()) outerPublicFile.delete();
        }

        try{

            if(outerPublicFile != null && inputString != null){

                FileWriter writer = new FileWriter(outerPublicFile);

                writer.append(inputString);

                writer.flush();

                writer.close();
            }

        } catch (IOException e) {
            mLogger.printDebug("DEBUG MESSAGE : "+e.toString());
        }

    }

    /**
     * This method save string to internal storage of the mobile phone.
     * @param context - Just the context of the app from where the method is called. It is recommended to use the getApplicationContext().
     * @param inputString - String to be saved.
     */
    public static void storeStringToInternalStorage(Context context, String inputString){

        try {

            // MODE_PRIVATE replaces any earlier content. inputString must not be null, because
            // getBytes() on null throws a NullPointerException that is not caught here. getBytes
            // uses the default charset, the same one the InputStreamReader in
            // getStringFromInternalStorage uses.
            FileOutputStream fos = context.openFileOutput(DEFAULT_PLATFORM_FILE_NAME, Context.MODE_PRIVATE);

            fos.write(inputString.getBytes());

            fos.close();

        } catch (FileNotFoundException e) {

            mLogger.printInfo("ERROR: "+e.toString());

        } catch (IOException e) {

            mLogger.printInfo("ERROR: " + e.toString());

        }

    }

    /**
     * This method should be used to retrieve a string file from the internal storage of the mobile phone.
     * @param context - This is just the context of the caller. It is recommended to use getApplicationContext() in case of an Activity.
     * @return The string value (lines joined without separators), or the part read so far / an empty string if the file is missing or some other error occurred.
     */
    public static String getStringFromInternalStorage(Context context){

        String ret = "";

        try {

            InputStream inputStream = context.openFileInput(DEFAULT_PLATFORM_FILE_NAME);

            if ( inputStream != null ) {

                try {

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        // readLine drops line terminators, so stored "a\nb" comes back as "ab".
                        ret = ret + receiveString;
                    }

                    bufferedReader.close();

                }

                catch (IOException e) {

                    mLogger.printDebug("ERROR : "+e.toString());
                }
            }

        }

        catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());
        }

        return ret;

    }

    /**
     * This method will attempt to retrieve the json string file from the external sd card.
     * @return - The string of the json file, or NULL if the file does not exists, or some other error occurred.
     */
    public static String getStringFromExternalStorage(){

        initExternalPublicStorageDirectory();

        String returnStr = null;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            File outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+DEFAULT_PLATFORM_FILE_NAME);

            if(outerPublicFile.exists()){

                //Read text from file
                StringBuilder text = new StringBuilder();

                try{

                    BufferedReader br = new BufferedReader(new FileReader(outerPublicFile));
                    String line;

                    // returnStr is set only after the whole file is read, so an IOException while
                    // reading returns null rather than part of the text.
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        // A '\n' follows every line, including the last. A file holding "a\nb"
                        // returns "a\nb\n", unlike the internal reader, which drops separators.
                        text.append('\n');
                    }

                    //Finally set the String.
                    returnStr = text.toString();
                    br.close();

                } catch (IOException e) {
                    //You'll need to add proper error handling here
                }
            }

        }

        return returnStr;

    }

    /**
     * This method will attempt to retrieve the json string file from the external sd card.
     * @param filename - The name of the stored string file (String without the .txt)
     * @return - The string of the file, or NULL if the file does not exists, or some other error occurred.
     */
    public static String getStringFromExternalStorage(String filename){

        initExternalPublicStorageDirectory();

        String returnStr = null;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            // Path is AppDataFiles/<filename>.txt, matching storeStringToExternalStorage(String,
            // String).
            File outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+filename+".txt");

            if(outerPublicFile.exists()){

                //Read text from file
                StringBuilder text = new StringBuilder();

                try{

                    BufferedReader br = new BufferedReader(new FileReader(outerPublicFile));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }

                    //Finally set the  String.
                    returnStr = text.toString();
                    br.close();

                } catch (IOException e) {
                    mLogger.printDebug("DEBUG MESSAGE : "+e.toString());

                }
            }

        }

        return returnStr;

    }

    /**
     * This method will save the serialized configuration to the device sd-card.
     * @param appConfigDataObj - This is the configurationObj to be saved.
     */
    public static void saveSerializedConfigObjectToExternalStorage(AppConfigDataObject appConfigDataObj){

        initExternalPublicStorageDirectory();

        File outerPublicFile = null;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+DEFAULT_CONFIGURATION_FILE_NAME);

            if(outerPublicFile.exists()) outerPublicFile.delete();
        }

        try{

            if(outerPublicFile == null  || appConfigDataObj == null) return;

            //IO
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outerPublicFile));

            // AppConfigDataObject and every object it references must be Serializable. Otherwise
            // writeObject throws NotSerializableException, an IOException that is swallowed below.
            oos.writeObject(appConfigDataObj);

            //Finishing
            oos.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e1) {
        }

    }

    /**
     * This method is used to retrieve the configuration serialized object from the device sd-card.
     * @return - the requested serialized object, or null if some error accurred or if the file does not exists.
     */
    public static AppConfigDataObject getSerializedConfigObjectFromExternalStorage(){

        initExternalPublicStorageDirectory();

        AppConfigDataObject savedPlatformDataObj = null;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

            File outerPublicFile = new File(Environment.getExternalStorageDirectory(),  File.separator+DEFAULT_SD_FOLDER_NAME+File.separator+DEFAULT_CONFIGURATION_FILE_NAME);

            if(outerPublicFile.exists()){

                try{

                    //IO
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(outerPublicFile)) {
                        // Restricts which classes the stream may instantiate from the file. Only
                        // names under the app package, java., sun.util.calendar. or libcore.util.
                        // are resolved. Array descriptors also pass, because their names begin
                        // with "[" (e.g. "[Ljava.lang.String;").
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            // Any new type stored inside the config object must match one of these
                            // prefixes, or loading fails and returns null.
                            if (!name.startsWith("com.ellebex.net.") && !name.startsWith("java.") && !name.startsWith("sun.util.calendar.") && !name.startsWith("libcore.util.") && !name.startsWith("[")) {
                                throw new InvalidClassException(name, "Unexpected class in configuration data");
                            }
                            return super.resolveClass(desc);
                        }
                    };

                    // Any failure ends in the Throwable catch and returns null. This includes a
                    // rejected class, a corrupt stream, or a file holding another type
                    // (ClassCastException).
                    savedPlatformDataObj = (AppConfigDataObject)ois.readObject();

                    //Finishing
                    ois.close();

                }  catch (Throwable e) {savedPlatformDataObj = null;}

            }

        }

        return savedPlatformDataObj;

    }

    /**
     * This method will save the serialized configuration to the device internal storage.
     * @param appConfigDataObj - This is the configurationObj to be saved.
     */
    public static void saveSerializedConfigObjectToInternalStorage(Context context, AppConfigDataObject appConfigDataObj){

        try {

            FileOutputStream fos = context.openFileOutput(DEFAULT_CONFIGURATION_FILE_NAME, Context.MODE_PRIVATE);

            // openFileOutput has already created or emptied the file at this point. A null
            // appConfigDataObj therefore leaves an empty file, and reading it later logs an
            // IOException and returns null.
            if(fos != null && appConfigDataObj != null){

                //IO
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(appConfigDataObj);

                //Finishing
                oos.close();
            }

        } catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        }

    }

    /**
     * This method is used to retrieve the configuration's serialized object from the device internal storage.
     * @param context - The context from where the method is called.
     * @return - the requested serialized object, or null if some error accurred or if the file does not exists.
     */
    public static AppConfigDataObject getSerializedConfigObjectFromInternalStorage(Context context){

        AppConfigDataObject savedConfigObj = null;

        try {

            FileInputStream fis = context.openFileInput(DEFAULT_CONFIGURATION_FILE_NAME);

            if ( fis != null ) {

                //IO
                ObjectInputStream ois = new ObjectInputStream(fis);

                // A file holding an object of another type throws ClassCastException, which is not
                // among the exceptions caught here.
                savedConfigObj = (AppConfigDataObject)ois.readObject();

                //Finishing
                ois.close();
            }
        }

        catch (IllegalArgumentException e){

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (StreamCorruptedException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (ClassNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        }

        return savedConfigObj;

    }

    /**
     * Save a serialized object of type languageObj  into the internal storage of the mobile device.
     * @param context - The context from where the method is called.
     * @param languageObj - The languageObj to be saved.
     */
    public static void saveLanguageToInternalStorage(Context context, LanguageObj languageObj){

        try {

            // For locale "en" the file is Lang_en.data, and getLanguageFromInternalStorage must
            // build the same name. languageObj must not be null, because its locale names the
            // file.
            FileOutputStream fos = context.openFileOutput(DEFAULT_LANGUAGE_PREFIX+languageObj.getLanguageLocale()+".data", Context.MODE_PRIVATE);

            if(fos != null && languageObj != null){

                //IO
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(languageObj);

                //Finishing
                oos.close();
            }

        } catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        }

    }

    /**
     * This method is intended to retrieve the language object based on the local identifier.
     * @param context - The context from which this method is called.
     * @param languageLocal - The local identifier.
     * @return - The LanguageObj if exists, or null otherwise.
     */
    public static LanguageObj getLanguageFromInternalStorage(Context context, String languageLocal){

        LanguageObj languageObj = null;

        try {

            // languageLocal must match the locale used when saving. A null value looks up
            // Lang_null.data.
            FileInputStream fis = context.openFileInput(DEFAULT_LANGUAGE_PREFIX+languageLocal+".data");

            if ( fis != null ) {

                //IO
                ObjectInputStream ois = new ObjectInputStream(fis);

                languageObj = (LanguageObj)ois.readObject();

                //Finishing
                ois.close();
            }
        }

        catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (StreamCorruptedException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (ClassNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        }

        return languageObj;

    }

    /**
     * This method is used to save the user's specific data.
     * @param context - The context from where the method is called.
     * @param visitorData - The VisitorData object to be saved.
     */
    public static void saveVisitorDataToInternalStorage(Context context, VisitorData visitorData){

        try {

            FileOutputStream fos = context.openFileOutput(DEFAULT_VISITOR_DATA_FILE_NAME, Context.MODE_PRIVATE);

            if(fos != null && visitorData != null){

                //IO
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(visitorData);

                //Finishing
                oos.close();
            }

        } catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        }

    }

    /**
     * This method is used to retrieve the saved visitor data.
     * @param context - The context from where the method was called.
     * @return - The requested VisitorData object.
     */
    public static VisitorData getVisitorDataFromInternalStorage(Context context){

        // Stays null when the file is missing or cannot be read, so callers must handle null.
        VisitorData visitorDat = null;

        try {

            FileInputStream fis = context.openFileInput(DEFAULT_VISITOR_DATA_FILE_NAME);

            if ( fis != null ) {

                //IO
                ObjectInputStream ois = new ObjectInputStream(fis);

                visitorDat = (VisitorData)ois.readObject();

                //Finishing
                ois.close();
            }
        }

        catch (FileNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (StreamCorruptedException e) {

            mLogger.printDebug("ERROR : " + e.toString());

        } catch (IOException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        } catch (ClassNotFoundException e) {

            mLogger.printDebug("ERROR : "+e.toString());

        }

        return visitorDat;

    }

    /**
     * Reads a text file from the app's assets, by path relative to the assets root. Lines are
     * joined without separators, and any failure returns the text read so far, possibly empty.
     */
    public static String readFromfile(String fileName, Context context) {
        StringBuilder ReturnString = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            inputStream = assetManager.open(fileName, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(inputStream);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                ReturnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (inputStream != null)
                    inputStream.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return ReturnString.toString();
    }

    //************************************
    //Private Methods.
    //************************************

    private static void initExternalPublicStorageDirectory()
    {
        // Does nothing when storage is not mounted. A failed mkdirs is not reported and shows up
        // later as a missing file or as a caught IOException when a file is opened.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            File file = new File(Environment.getExternalStorageDirectory(), File.separator+DEFAULT_SD_FOLDER_NAME);

            if (!file.exists()){
                file.mkdirs();
            }
        }
    }
    
}
