/*
 * Finds and opens the game's data packs, which may sit in a per-version data folder on external
 * storage, in an updatable-resources folder, in an expansion or OBB zip, or in APK assets. Init
 * must run first: it stores the context and builds the main expansion-file entry.
 * SetUpAndCheckResolutions picks a platform index and a "WxH" resolution string, and the folder
 * paths built later embed that string. SetUpGLExtensionsString picks the texture-name suffix.
 * IsDataReady and IsNeedFile decide whether a download is needed, and descriptors that have been
 * opened are cached by file name.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;

import com.welberex.obb.OBBSupportHelper;
import com.welberex.obb.XAPKFile;
import com.welberex.obb.XAPKFileColl;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.azakh.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PackFilesManager
{
	private static final String LOG_TAG				= "Pack Files Manager";
	
	/**
	 * Set through SetOBBSupportHelper. Download lifecycle calls go to it only when it is non-null
	 * and APK expansions are supported.
	 */
	private OBBSupportHelper mOBBSupportHelper 		= null;
	/**
	 * Opened lazily by InitExpansionFile and then reused by every later lookup. It stays null when
	 * neither expansion files nor OBB packs are supported.
	 */
	private ZipResourceFile mExpansionFile			= null;
	
	private Context mContext 						= null;
	private String mDataFolder 						= null;
	private String mUpdatableResourcesDataFolder 	= null;
	private String mResolution 						= null;
	private String mUrlResolution 					= null;
	private String mTexturesName					= null;
	/**
	 * Holds one of the constants below, or 0 when no known compression extension was found. It
	 * keeps the ETC default until SetUpGLExtensionsString runs.
	 */
	private int mTexturesType						= ETC_TEXTURE;
	private int mPlatformType						= 0;
	private Point[] mResolutions					= null;
	private Point[] mResSize						= null;
	private String mDisplayResolution				= null;
	
	/**
	 * Cache keyed by file name. A stored null reads as a miss, so GetAssetFileDescriptorByName
	 * tries again on its next call.
	 */
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors	= new HashMap<String, AssetFileDescriptor>();
	
	private XAPKFileColl m_xAPKS;

    /**
     * Null until GetAssetFileDescriptor first probes an assets folder. After that the boolean
     * result is reused for every later call.
     */
    public Boolean mIsRawDataIncluded               = null;

	
	/**
	 * Indexed by texture type minus one, so type 2 gives "pvr", 3 gives "atc" and 4 gives "dxt".
	 * Entry 0 serves both ETC and the "none found" type 0.
	 */
	private static String[] TEXTURE_NAME = {"uni", "pvr","atc","dxt"};
	
	private static final int ETC_TEXTURE 	= 1;
	private static final int PVRTC_TEXTURE 	= 2;
	private static final int ATC_TEXTURE 	= 3;
	private static final int DXT_TEXTURE 	= 4;
	/**
	 * Maps GL extension names to texture types. GetTextureCompressionType looks up each extension
	 * token here.
	 */
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();
	static
	{
		textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
		textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
		textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
		textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
	}
	
	/**
	 * Builds the single main expansion entry. Its version comes from the metadata key, falling
	 * back to the package versionCode, which stays 0 if the package lookup fails. Its size comes
	 * from metadata, falling back to -1.
	 */
	static XAPKFile[]	GetXApkFiles(Context contextIn)
	{
		int iAppVersionCode = 0;
		 try
		 {
			 PackageInfo pinfo = contextIn.getPackageManager().getPackageInfo(contextIn.getPackageName(), 0);
			 iAppVersionCode = pinfo.versionCode;
		 }
		 catch (PackageManager.NameNotFoundException e)
		 {
			 Log.e("Pack Files Manager","Failed to get PackageInfo");
			 e.printStackTrace();
		 }
		Bundle b = Test.GetAppMetadata(contextIn);
		if(b == null)
		{
			 Log.e("Pack Files Manager","Failed to get PackageInfo: Metadata is null");
			 // An empty bundle makes each getInt below return its default instead of failing.
			 b = new Bundle();
		}
		
		// Example: with no metadata and versionCode 42, the entry is XAPKFile(true, 42, -1).
		XAPKFile[] xAPKs = { new XAPKFile(true, b.getInt("EXPANSION_VERSION_CODE_MAIN", iAppVersionCode), b.getInt("EXPANSION_SIZE_MAIN", -1))};
		return xAPKs;
	}
	
	/**
	 * Call this before any other method. Almost every method reads mContext, and m_xAPKS is used
	 * by ValidateVersionPair, InitExpansionFile and IsDataReady.
	 */
	public void Init(Context aCtx)
	{
		mContext = aCtx;
		m_xAPKS = new XAPKFileColl(GetXApkFiles(mContext));
	}
	
	public void SetOBBSupportHelper(OBBSupportHelper obbSupportHelper)
	{
        mOBBSupportHelper = obbSupportHelper;
	}
	
	public String GetResolution()
	{
		return mResolution;
	}
	
    /**
     * From API 8 on, uses the app's external files directory, or the internal files directory when
     * external storage is unavailable. On older versions it builds an obb path under external
     * storage and creates it if it is missing.
     */
    public File getExternalFilesDir()
    {
        final int SDK_MIN_FOR_WORKABLE_GETEXTERNAL_FILES = 8;
        
        File root;
        
        if (Build.VERSION.SDK_INT >= SDK_MIN_FOR_WORKABLE_GETEXTERNAL_FILES)
        {
        	root = mContext.getExternalFilesDir(null);
            if(root == null) // external storage may be unavailable
            {
       			root = mContext.getFilesDir();
            }
        }
        else
        {
            String extFilesFolder = mContext.getPackageName().toLowerCase();
            File extStorage = Environment.getExternalStorageDirectory();
            root = new File(extStorage.getAbsolutePath() + "/Android/obb/" + extFilesFolder);
            if(!root.exists())
            {
                root.mkdirs();
            }
        }
        
        return root;
    }
    

    /**
     * Returns the path of getExternalFilesDir, with the internal files directory as a fallback.
     */
    private String GetAppDataSDFolderOK()
    {
    	String sdcardPath = getExternalFilesDir().getPath();
		if(sdcardPath == null)
		{
			sdcardPath = mContext.getFilesDir().getAbsolutePath(); 
		}
		
		return sdcardPath;
    }
    
	/**
	 * Joins a fixed mount point with the lowercased package name. No directory is created here.
	 */
	private String GetAppDataSDFolder()
	{
		String sdcardPath = "/mnt/sdcard";
		String packageName = mContext.getPackageName().toLowerCase();
		
		sdcardPath += "/android/data/" + packageName;

		return sdcardPath;
	}


	
	/**
	 * Computed once and then cached. The trailing slash lets callers append a bare file name.
	 */
	public String GetDataSDFolderForUpdatableResources()
	{
		if ( mUpdatableResourcesDataFolder == null )
		{
			mUpdatableResourcesDataFolder = GetAppDataSDFolder(); 
			
			mUpdatableResourcesDataFolder += "/updatable_resources/";
		}
		
		Log.v("DATA1", mUpdatableResourcesDataFolder);
		
		return mUpdatableResourcesDataFolder;
	}
	
	
	public String GetTextureName()
	{
		return mTexturesName;
	}
	

	/**
	 * Computed and cached on the first call from the app data folder, versionName, app_name,
	 * "data" and mResolution. Example: "1.2", "Game" and "1280x720" give
	 * .../1.2/Game/data/1280x720/. Because mResolution is read only once, set the resolution
	 * first. If the package lookup fails, the folder stays null.
	 */
	public String GetDataFolder()
	{
		if ( mDataFolder == null )
		{
			Resources res = mContext.getResources();
			
			try 
			{
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				String version = pInfo.versionName;
				
				mDataFolder = GetAppDataSDFolder();
				mDataFolder += "/" + version + "/" + res.getString(R.string.app_name) + "/data/" + mResolution + "/";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			Log.v("DATA3", mDataFolder);
		}
		else
		{
			Log.v("DATA2", mDataFolder);
		}		
		
		return mDataFolder;
	}
	
    /**
     * Creates datafolder folder and subfolders
     */
    private void InitDataDirectory()
    {
        String sdcardPath = GetDataFolder();
        
        Log.w("Test", "sdcardpath : " + sdcardPath);

        File f = new File(sdcardPath);
        
        // mkdirs returns false when the directory already exists, so the exists check below is
        // what reveals a real failure.
        f.mkdirs();
        
        if (!f.exists())
        {
            Log.w("Test", "ERROR : Resources directory not created!");
        }
    }
    
    private void InitDataDirectoryForUpdatableResources()
    {
        String sdcardPath = GetDataSDFolderForUpdatableResources();
        
        Log.w("Test", "sdcardpath for updatable resources: " + sdcardPath);

        File f = new File(sdcardPath);
        
        f.mkdirs(); 
    }
    
    /**
     * True only when name is "main.<main expansion version>.<fixed package name>". Example:
     * version 5 matches "main.5." followed by that package name.
     */
    private boolean ValidateVersionPair(String name)
    {
       String test = "main." + m_xAPKS.GetXApk(true).mFileVersion + "." + "com.welberex.straysouls";
       return name.equals(test); 
    }
    
    /**
     * Deletes children before their parent, because File.delete removes only empty directories.
     */
    private void DeleteDirectoryRecursive(File fileOrDirectory)
    {
    	
    	Log.v("engine","Clearing directories" + fileOrDirectory.getAbsolutePath());
    	
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
            	DeleteDirectoryRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Scans a fixed OBB directory. Each entry whose name matches the current main expansion name
     * is removed recursively, and all other entries are kept.
     */
    public void CleanUpDataDirectory()
    {
    	File outFiles = new File( "/storage/emulated/0/Android/obb/com.welberex.straysouls");
    	
    	if ( outFiles.exists() )
    	{
        	for (File child : outFiles.listFiles())
        	{
        		Log.v("CleanUp", child.getName() );
        		if ( ValidateVersionPair( child.getName() ) )
        		{
        			Log.v("CleanUp", "CleanUpDataDirectory11 " );
        			DeleteDirectoryRecursive(child);
        		}
        	}
    	}
    }
	
	/**
	 * Without expansion support, creates the data folder for downloaded packs. With it, runs the
	 * OBB-folder cleanup instead. The updatable-resources folder is handled separately whenever
	 * that feature is on.
	 */
	public void PrepareDataDirectory()
	{
		if ( SupportedFeaturesHelper.isApkExpansionsSupported() == false )
		{
			InitDataDirectory();
		}
		else
		{
			CleanUpDataDirectory();
		}
		
		if ( SupportedFeaturesHelper.isResourcesUpdatable() )
		{
			InitDataDirectoryForUpdatableResources();
		}
    }
	
    public void StartDownloadIfRequired()
    {
    	Log.v("StartDownload", "StartDownload");
		if ( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			mOBBSupportHelper.startDownloadIfRequired();
		}    	
    }
    
    /**
     * Stops at the first URL whose file is still needed. An empty array returns false, meaning
     * there is nothing to download.
     */
    public boolean CheckIfNeedToDownloadAnyPackFile(String[] urls )
	{
    	boolean	result = false; 
		
		
		for( int i = 0; i < urls.length; ++i )
		{
			String	file = urls[i];
			
			result = IsNeedFile(file);
			if ( result )
			{
				break;
			}
		}
		
		return result;
		
	}
	
	//get destination filename
	public String GetDestinationFileName(String resFileName)
	{
		// The data folder ends with a slash, so the name is appended directly.
		return GetDataFolder() + resFileName;
	}
	
	//get destination filename for updatable resources
	public String GetDestinationFilePathForUpdatableResources(String resFileName)
	{
		return GetDataSDFolderForUpdatableResources() + resFileName;
	}

	
	
	/**
	 * Returns "" when there is no dot, when the dot is first or when it is last. Examples:
	 * "localization.de.afgpack" gives "localization.de", ".afgpack" gives "" and "a." gives "".
	 */
	public String GetFileNameWithoutExtension(String file) 
	{
		int			pos = file.lastIndexOf('.');
		
		if (0 < pos && pos <= file.length() - 2) 
		{ 
			return file.substring(0, pos); 
		}
		
		return "";
	}
	
	/**
	 * A leading dot still counts here: ".afgpack" gives "afgpack", and "a." gives "".
	 */
	public final String GetFileExtension(String filename)
	{ 
		int pointPlace = filename.lastIndexOf('.');
		if (pointPlace >= 0) 
		{
			return filename.substring(pointPlace + 1);
		}
		else 
		{
			return "";
		}
	}
	
	//get data resolution
	public String GetDataResolution()
	{
		// A configured URL resolution takes precedence over the display resolution.
		if ( mUrlResolution != null )
		{
			return mUrlResolution;
		}
		
		return mResolution;
	}
	
	public String GetTexturesName()
	{
		return mTexturesName;
	}
	
    public void SetUpGLExtensionsString( final String glExtensionsString )
    {
        mTexturesType = GetTextureCompressionType( glExtensionsString );
        // Example: a pvrtc-only device gets type 2 and name "pvr". An ETC-only device or an
        // unknown one gets type 1 or 0 and name "uni".
        mTexturesName = mTexturesType <= ETC_TEXTURE ? TEXTURE_NAME[0] : TEXTURE_NAME[mTexturesType - 1 ];
        
        Log.w("Test", "--------- setup textures for activity tcType:" + mTexturesType + " tcName:" + mTexturesName);
    }
    
    //get the texture compression type
    public int GetTextureCompressionType( final String glExtensionsString )
    {
        // Tokens are split on single spaces. An ETC match is stored but the scan goes on, while
        // any stronger format ends it at once. Example: ETC1 followed by ATC gives 1, then 3, then
        // stops, so the result is 3. With two non-ETC formats, the first one wins.
        String ext[] = glExtensionsString.split(" ");
        
        int tcType = 0;
        for (int i = 0; i < ext.length; i++)
        {
            Log.w("GL", "................GL_EXTENSION: <" + ext[i] + ">");

            Integer type = textureCompressionTypes.get(ext[i]);
            if (type != null)
            {
                tcType = type;

                if (tcType > ETC_TEXTURE)
                {
                	break;
                }
            }
        }
        
        Log.w("GL", "................TEXTURE COMPRESSION: " + tcType);
        
        return tcType;
    }

    
    //check if data is in need for download
	public boolean IsNeedFile(String file)
	{
		boolean result = false;
		
		try
		{

			String	curLanguage = GetSupportedLanguage();
			
			if ( mUrlResolution != null)
			{
				// Side effect: mResolution becomes the URL resolution, and GetResolution and an
				// uncached GetDataFolder will then use it.
				mResolution = mUrlResolution;
			}
		
			if ( file.contains( "/" + mResolution + "/" ) || file.contains("dataAudio") )
			{
				int			p = file.lastIndexOf('/');
				
				String filename = file.substring(p + 1);
				
				String ename = GetDestinationFileName( filename );
				
				File f = new File(ename);
				if ( !f.exists() )
				{
					String										ffn;
					String 										fn;
					
					ffn = f.getName();
					fn = GetFileNameWithoutExtension(ffn);
					
					// localized packs are only needed for the current language
					if ( fn.length() > 2 && GetFileExtension(ffn).compareToIgnoreCase("afgpack") == 0 && fn.indexOf("data") == -1 )
					{
						if ( curLanguage.compareToIgnoreCase("en") == 0 && fn.compareToIgnoreCase("localization") == 0 )
						{
							return true;
						}
	
						if ( fn.endsWith(curLanguage) == false )
						{
							return false;
						}
					}
					
					
				
					Log.v("engine","Need to download file " + ename);
					return true;
				}
			}				
		}
		catch (Exception e)
		{
		}
		
		return result;
	}
	
	/** Get current locale if locale is supported.
	  * Support locale is locale for which there is text resource file pack. */
	@SuppressWarnings("deprecation")
	public String GetSupportedLanguage()
	{
		Locale locale 		= mContext.getResources().getConfiguration().locale;
		String language 	= locale.getLanguage();
	    String localeFile 	= null;
		
		if ( SupportedFeaturesHelper.isApkExpansionsSupported() == false && SupportedFeaturesHelper.isOBBPacksSupported() == false )
		{
			if (language.compareToIgnoreCase ("en") == 0 )
			{
				return language;
			}
			
		      String[] urls=ResValuesManager.getUrls(mContext,this);
		      
		      try 
		      {
		  		localeFile 	= "." + locale.getLanguage().toLowerCase(locale);
		      }
		      catch (Throwable tr)
		      {
		    	  localeFile = null;
				  Log.e(LOG_TAG, tr.getMessage());
				  tr.printStackTrace();
		      }
	      
		      if ( localeFile != null ) 
		      {
			      for( int i = 0; i < urls.length; ++i )
			      {
			    	  String	file = urls[i];
			    	  
			    	  if ( file.indexOf(localeFile) != -1 )
			    	  {
			    		  return language;
			    	  } 			    	  
			      }
		      }
		}
		else
		{
			try 
			{
				AssetFileDescriptor afd = GetAssetFileDescriptor( "localization." + language + ".afgpack", null );
				if ( afd != null )
				{
					afd.close();
					return language;
				}
			}
			catch (IOException e)
			{
			}
		}

    	return "en";
	}
	
	/** Returns true is files of all required data packs are downloaded to data directory. */
    public boolean IsDataReady()
    {
        boolean dataReady = false;
        
        boolean apk_contain_pack_files_as_assets = false;
        try 
        {
           String[] list = mContext.getAssets().list("Files");
           
           if ( GameResourcesHasher.IsRawDataIncludedInProject(list) )
           {
              apk_contain_pack_files_as_assets = true;
           }
        }
        catch (IOException e) 
        {
          e.printStackTrace();
        }
           
        if( apk_contain_pack_files_as_assets )
        {
            dataReady = true;
        } 
        else
        {
    		if ( SupportedFeaturesHelper.isApkExpansionsSupported() )
            {
    			// Expects mOBBSupportHelper to be set whenever expansions are supported.
    			dataReady = mOBBSupportHelper.IsExpansionFilesDelivered( m_xAPKS.GetXApksArray() );
            }
    		else 
            {
    			dataReady = ( CheckIfNeedToDownloadAnyPackFile(ResValuesManager.getUrls(mContext,this)) == false );
            }
        }
        
        return dataReady;
    }
    
    
    public void DownloadData( Test activeActivity )
    {
        /** Start downloading required data packs. Call only if APK expansion files or OBB packs are not downloaded. **/
		if ( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{  
			activeActivity.runDownload();
		}
		else 
		{  
			activeActivity.preDownload();
		}       	
    }

  //method which is called on resume event from game activity
	public void	OnDownloadingResume()
	{
		// Same guard as in StartDownloadIfRequired, so these lifecycle calls do nothing when there
		// is no helper or expansions are off.
		if ( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			mOBBSupportHelper.onResume();
		}
	}
	
	//method which is called on pause event from game activity
	public void OnDownloadingPause()
	{
		if ( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			mOBBSupportHelper.onStop();
		}
	}
	
	//method which is called on pause 
	public void OnDownloadingPauseTouched(Button pause_button)
	{
		if ( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			mOBBSupportHelper.pauseTouched(pause_button);
		}
	}
	
	private final ParcelFileDescriptor GetParcelFilDescriptor(File file,int mode) throws IOException
	{
		return ParcelFileDescriptor.open(file, mode);
	}
	
	//init the expansion file
	private final void InitExpansionFile() throws IOException
	{
		if ( mExpansionFile == null )
		{
			if( SupportedFeaturesHelper.isApkExpansionsSupported() )
			{
				mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext, m_xAPKS.GetXApk(true).mFileVersion, 0);
			} 
			else 
		    {
				if( SupportedFeaturesHelper.isOBBPacksSupported() )
				{  
				    String[] obb_paths={GetDestinationFileName("main.obb")};
					mExpansionFile = APKExpansionSupport.getResourceZipFile(obb_paths);
				}
			}
		}
	}
	
	/**
	 * Search order is the data folder, then the updatable-resources folder, then the expansion or
	 * OBB zip, then APK assets under "Files" or "Files/<resolution>". A descriptor for a plain
	 * file covers the whole file, from offset 0 to the file length. It returns null when nothing
	 * matches.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptor(final String fileName, final String resolution ) throws IOException
	{
		// Try to load data from data directory.
		AssetFileDescriptor afd  	= null;
		String filePath				= GetDestinationFileName(fileName);
        File inFile = new File(filePath);
        
        if (inFile.exists() && inFile.canRead())
        {
        	ParcelFileDescriptor lParcelFileDescriptor = GetParcelFilDescriptor(inFile,ParcelFileDescriptor.MODE_READ_ONLY);
        	
            afd = new AssetFileDescriptor(lParcelFileDescriptor, 0, inFile.length());
        }
        else
        {         	
        	if ( SupportedFeaturesHelper.isResourcesUpdatable() )
        	{
        		filePath = GetDestinationFilePathForUpdatableResources(fileName);
	            inFile = new File(filePath);
	            
	            if ( inFile.exists() && inFile.canRead() )
		        {	
	            	ParcelFileDescriptor lParcelFileDescriptor = GetParcelFilDescriptor(inFile,ParcelFileDescriptor.MODE_READ_ONLY);
	            	afd = new AssetFileDescriptor(lParcelFileDescriptor, 0, inFile.length());
	            	return afd;
		        }
        	}
        	
        	InitExpansionFile();
        
        	if ( mExpansionFile != null )
            {
            	afd = mExpansionFile.getAssetFileDescriptor(fileName);
            	
                if ( afd != null )
                {
                	return afd;
                }
            }
            
            String dir = null;
            
            if ( resolution != null )
            {
            	dir = "Files/" + resolution;
            }
            else
            {
            	dir = "Files";
            }

            if( mIsRawDataIncluded == null )
            {
                  // Computed from whichever directory is probed first, then reused for every later
                  // call, including calls for other resolution folders.
                  mIsRawDataIncluded = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list(dir) );
            }

            if(mIsRawDataIncluded == true)
            {
                afd  = mContext.getAssets().openFd(dir + "/" + fileName);
            }
        }
        
        return afd;            
	}
	
	
    /** Load resource file. */
	public final AssetFileDescriptor GetAssetFileDescriptorByName(final String filename, boolean show_exception)
	{
		AssetFileDescriptor afd  	= mAssetsFileDescriptors.get(filename);
		
		if ( afd == null )
		{
			try 
			{
				AssetFileDescriptor assets_fd = GetAssetFileDescriptor(filename, null);
				mAssetsFileDescriptors.put(filename, assets_fd);
		                   
				Log.v("Game","return not null");
				
				return assets_fd;    
			}
			catch (IOException e)
			{
                if(show_exception == true)
		        {
                   Log.w("Pack Files Manager", "GetAssetFileDescriptor exception---------------------- " + filename);
                   e.printStackTrace();
		        }
			}
			catch (NullPointerException e2)
			{
                   Log.e("Pack Files Manager", "NullPointerException at GetAssetFileDescriptorByName " + filename + " : " + e2.getMessage());
                   e2.printStackTrace();
			}
			
			Log.v("Game","return null");
			
			return null;
		}
		else
		{
			return afd;
		}
	}

	/**
	 * Always opens a fresh descriptor and replaces the cached entry, whereas
	 * GetAssetFileDescriptorByName reuses the cached one.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(final String filename)
	{
		try 
		{
			AssetFileDescriptor assets_fd = GetAssetFileDescriptor(filename, null);
            mAssetsFileDescriptors.put(filename, assets_fd);
		                   
			return assets_fd;
		}
		catch (IOException e)
		{
            Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename);
            e.printStackTrace();
            
            return null;
		}		
	}
	
	//get asset file descriptor data by name
    public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name)
    {
       AssetFileDescriptor assets_fd = GetAssetFileDescriptorByName(name, true);
       
       if (assets_fd != null)
       {
    	   AssetsFileDescriptorData ret = new AssetsFileDescriptorData();
                  
    	   ret.FD = assets_fd.getFileDescriptor();
    	   ret.Offset = assets_fd.getStartOffset();
    	   ret.Length = assets_fd.getLength(); 
                  
           return ret;
       }
       
       Log.v("Game","assets_fd is null");
       
       return null;
    }
	
	//check platforms before init
	boolean			IsPlatformResourcesAvaible(int[] res,int type)
	{
		for( int i = 0; i< res.length; ++i )
		{
			if ( res[i] == type )
			{
				return true;
			}
		}
		
		return false;	
	}
	
	String				GetDisplayResolutionString()
	{
		return mDisplayResolution;
	}
	
	//check resolution
	@SuppressWarnings("deprecation")
	public boolean	SetUpAndCheckResolutions(Activity activity)
	{
	    int[] resolutions = ResValuesManager.getResolutions(mContext);
	    int[] resource_sizes = ResValuesManager.getResourcesSize(mContext);
	    // Slots 0 to n-1 hold their own index, while the extra slot keeps the default value 0.
	    int[] available_platforms = new int[resolutions.length/2+1];
	    
	    mResolutions = new Point[resolutions.length/2+1];
	    mResSize     = new Point[resolutions.length/2+1];
		
		for (int i = 0; i < resolutions.length/2; i++)
		{
			mResolutions[i] = new Point(resolutions[i*2],resolutions[i*2+1]);
		    mResSize[i] = new Point(resource_sizes[i*2],resource_sizes[i*2+1]);
            available_platforms[i] = i;
		}
		
		// get resolution
		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		Integer w = Math.max(d.getWidth(), d.getHeight()); 
		if (w >= mResolutions[0].x)
		{
			Integer h = Math.min(d.getWidth(), d.getHeight());
		    
			// Swaps width and height so w is the width in the requested orientation.
			if ( activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
		    {
		    	Integer t = w;
		    	w = h;
		    	h = t;		    	
		    }
			
			mDisplayResolution = w.toString() + 'x' + h.toString();
			
			mPlatformType = -1;
			for (int i = 0; i < mResolutions.length-1; i++ )
			{
				// Comparing the Integer with the int field unboxes it, so this is a numeric
				// comparison.
				if ( w == mResolutions[i].x && h == mResolutions[i].y )
				{
                    mPlatformType = i;
                    break;
				}
			}
			
			// unknown display: use its own resolution with the largest resource size
			if ( mPlatformType == -1 )
			{
				// Example: with two pairs, a 2560x1440 display gets slot 2 and copies the resource
				// size of slot 1.
				mPlatformType = mResolutions.length - 1;
			
				mResolutions[mPlatformType] = new Point(w,h);
				mResSize[mPlatformType] = new Point(mResSize[mPlatformType-1].x, mResSize[mPlatformType-1].y);
			}
			
			
			if( available_platforms.length != 0 )
		    {
			    // Walks down to the nearest listed index. The extra slot's own index is never
			    // listed, so an unknown display ends one slot lower. In the example above it ends
			    // at slot 1, 1920x1080.
			    for( int i = mPlatformType; i >= 0; --i)
			    {
				    if( IsPlatformResourcesAvaible(available_platforms, i) )
				    {
					   mPlatformType = i;
					   break;
				    }
			    }
		    }
			else
			{
				mPlatformType = 0;
			}
			
			String[] urlsResolution = ResValuesManager.getUrlsResolutions(mContext);
			if ( urlsResolution != null )
			{
				// The URL resolution list is indexed by platform. When the list is shorter, its
				// last entry is used.
				if ( mPlatformType < urlsResolution.length )
				{
					mUrlResolution = urlsResolution[mPlatformType];
				}
				else 
				{
					mUrlResolution = urlsResolution[urlsResolution.length - 1];
				}
			}
			
			// Example: "1920x1080". This string is embedded in the data folder path and matched
			// against URLs in IsNeedFile.
			mResolution = mResolutions[mPlatformType].x + "x" + mResolutions[mPlatformType].y;
			
			Log.w("PackFilesManager", "Platform type=" + mPlatformType + " width=" + mResolutions[mPlatformType].x + " height=" + mResolutions[mPlatformType].y);
		}
		else
		{
					
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			// The dialog cannot be cancelled, so only its button dismisses it, and that button
			// finishes the activity.
			builder.setMessage(mContext.getString(R.string.wrong_resolution_message)).setCancelable(false).setPositiveButton(mContext.getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() 
			{
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   activity.finish();
		           }
		       });
		      AlertDialog alert = builder.create();
		       alert.show();
		       return false;			
		}
		
		return true;
	}
	
	public int GetTexturesType()
	{
		return mTexturesType;
	}
	
	public int GetPlatformType()
	{
		return mPlatformType;
	}
	
	/**
	 * Valid only after SetUpAndCheckResolutions has filled mResSize and chosen the platform.
	 */
	Point		GetPlatformResourceSize()
	{
		return mResSize[mPlatformType];
	}
}
