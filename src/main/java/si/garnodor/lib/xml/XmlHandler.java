package si.garnodor.lib.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlHandler {

	private static final boolean DEBUG = false;
	
	
	
	
	/**
	 * save a XML object to the file
	 * 
	 * @param context
	 * @param xml
	 * @param fileName
	 * @throws Exception
	 */
	public static void saveXml(Context context, Object xml, String fileName) throws Exception {
		if (fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid filename.");
		}
		
		try (FileOutputStream fileos = new FileOutputStream(fileName)) {
			saveXml(context, xml, fileos);
		}
	}
	
	
	
	/**
	 * save a XML object to the output stream
	 * 
	 * @param context
	 * @param xml
	 * @param outputStream
	 * @throws Exception
	 */
	public static void saveXml(Context context, Object xml, OutputStream outputStream) throws Exception {
		if (context == null) {
			throw new Exception("Invalid context.");
		}
		
		if (xml == null) {
			throw new Exception("Invalid XML object.");
		}
		
		if (outputStream == null) {
			throw new Exception("Invalid output stream.");
		}
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
		// The whole document is built in memory and written in one call.
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		// start DOCUMENT
		xmlSerializer.startDocument("UTF-8", true);
		
		
		saveObject(xml, xmlSerializer);		
		
		
		// end DOCUMENT
		xmlSerializer.endDocument();
		xmlSerializer.flush();
		
	    String dataWrite = writer.toString();
        
	    outputStream.write(dataWrite.getBytes());
	    // The stream is closed here once writing succeeds, including a stream the caller passed
	    // in.
	    outputStream.close();
	}
	
	
	/**
	 * save a list of XML objects to the file
	 * 
	 * @param context
	 * @param xmlList
	 * @param fileName
	 * @throws Exception
	 */
	public static void saveXmlList(Context context, List<?> xmlList, String fileName) throws Exception {
		if (fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid filename.");
		}
		
		try (FileOutputStream fileos = new FileOutputStream(fileName)) {
			saveXmlList(context, xmlList, fileos);
		}
	}
	
	
	/**
	 * save a list of XML objects to the output stream
	 * 
	 * @param context
	 * @param xmlList
	 * @param outputStream
	 * @throws Exception
	 */
	public static void saveXmlList(Context context, List<?> xmlList, OutputStream outputStream) throws Exception {
		if (context == null) {
			throw new Exception("Invalid context.");
		}
		
		if (xmlList == null || xmlList.size() <= 0) {
			throw new Exception("Empty XML list.");
		}
		
		if (outputStream == null) {
			throw new Exception("Invalid output stream.");
		}
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		// start DOCUMENT
		xmlSerializer.startDocument("UTF-8", true);
				
		
		// Objects are written as sibling top-level elements with no wrapper element. loadXmlList
		// reads this same layout back.
		for (int i = 0; i < xmlList.size(); i++) {
			Object xml = xmlList.get(i);
			if (xml != null) {
				saveObject(xml, xmlSerializer);
			}
		}
				
		
		// end DOCUMENT
		xmlSerializer.endDocument();
		xmlSerializer.flush();
		
	    String dataWrite = writer.toString();
        
	    outputStream.write(dataWrite.getBytes());
	    outputStream.close();
	}

	
	/**
	 * load a XML object from the file
	 * 
	 * @param context
	 * @param xmlType
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static Object loadXml(Context context, Class<?> xmlType, String fileName) throws Exception {
		if (fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid filename.");
		}
		
		try (FileInputStream fis = new FileInputStream(fileName)) {
			return loadXml(context, xmlType, fis);
		}
	}
	
	
	/**
	 * load a XML object from the input stream
	 * 
	 * @param context
	 * @param xmlType
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static Object loadXml(Context context, Class<?> xmlType, InputStream inputStream) throws Exception {
		if (context == null) {
			throw new Exception("Invalid context.");
		}
		
		if (xmlType == null) {
			throw new Exception("Invalid class type.");
		}
		
		// A stream whose available() reports 0 is rejected, even if more data could still arrive.
		if (inputStream == null || inputStream.available() <= 0) {
			throw new Exception("Invalid input stream.");
		}
		
		String tagName = xmlType.getSimpleName();
		if (tagName == null) {
			throw new Exception("Invalid class simple name.");
		}
		
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(inputStream, null);
		// Moves past the XML declaration and any whitespace to the root start tag, which must be
		// named after the class.
		parser.nextTag();
		
		parser.require(XmlPullParser.START_TAG, null, tagName);
		Object item = loadObject(xmlType, parser);
		parser.require(XmlPullParser.END_TAG, null, tagName);
		
		// Steps past the root end tag.
		parser.next();
		return item;
	}
	
	
	/**
	 * load a list of XML objects from the file
	 * 
	 * @param context
	 * @param xmlType
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList loadXmlList(Context context, Class<?> xmlType, String fileName) throws Exception {
		if (fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid filename.");
		}
		
		try (FileInputStream fis = new FileInputStream(fileName)) {
			return loadXmlList(context, xmlType, fis);
		}
	}
	
	
	/**
	 * load a list of XML objects from the input stream
	 * 
	 * @param context
	 * @param xmlType
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList loadXmlList(Context context, Class<?> xmlType, InputStream inputStream) throws Exception {
		if (context == null) {
			throw new Exception("Invalid context.");
		}
		
		if (xmlType == null) {
			throw new Exception("Invalid class type.");
		}
		
		if (inputStream == null || inputStream.available() <= 0) {
			throw new Exception("Invalid input stream.");
		}
		
		String tagName = xmlType.getSimpleName();
		if (tagName == null) {
			throw new Exception("Invalid class simple name.");
		}
		
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(inputStream, null);
		parser.nextTag();
		
		
		Object item = null;
		ArrayList<Object> objList = new ArrayList<Object>();
		
		// Reads consecutive sibling elements named after the class. It stops at the first element
		// with another name, or at the document end, where getName returns null.
		while (tagName.equals(parser.getName())) {
			parser.require(XmlPullParser.START_TAG, null, tagName);
			item = loadObject(xmlType, parser);
			
			// loadObject either returns an instance or throws, so every parsed element is added.
			if (item != null) {
				objList.add(item);
			}
			
			parser.require(XmlPullParser.END_TAG, null, tagName);
			parser.next();
		}
		
		return objList;
	}
	
	
	/**
	 * count XML elements
	 * 
	 * @param context
	 * @param xmlType
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static Integer countXmlElements(Context context, Class<?> xmlType, String fileName) throws Exception {
		if (fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid filename.");
		}
		
		try (FileInputStream fis = new FileInputStream(fileName)) {
			return countXmlElements(context, xmlType, fis);
		}
	}
	
	
	/**
	 * count XML elements
	 * 
	 * @param context
	 * @param xmlType - class type
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static Integer countXmlElements(Context context, Class<?> xmlType, InputStream inputStream) throws Exception {
		if (context == null) {
			throw new Exception("Invalid context.");
		}
		
		if (xmlType == null) {
			throw new Exception("Invalid class type.");
		}
		
		if (inputStream == null || inputStream.available() <= 0) {
			throw new Exception("Invalid input stream.");
		}
		
		String tagName = xmlType.getSimpleName();
		if (tagName == null) {
			throw new Exception("Invalid class simple name.");
		}
		
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, null);
		
		
		int events = 0;
		int eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
           // Counts matching start tags at any depth, nested ones included. The result is 0 when
           // none are found.
           if(eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
               events++;
           }
           eventType = parser.next();
        }
		
		return events;
	}
	
	
	
	
	/**
	 * save a object
	 * 
	 * @param obj
	 * @param xmlSerializer
	 * @throws Exception 
	 */
	private static void saveObject(Object obj, XmlSerializer xmlSerializer) throws Exception {
		if (obj == null) {
			throw new Exception("Invalid object.");
		}
		
		if (xmlSerializer == null) {
			throw new Exception("Invalid XML seralizer.");
		}
		
		Class<?> objClass = obj.getClass();

		String className = objClass.getSimpleName(); // class name is the
													// same name as the
													// tag
		if (className != null) {
			
			
			// Declared fields exclude inherited ones, and static ones are skipped: they belong to the
			// class, not the object. Their order does not matter for loading, because fields are
			// matched by tag name.
			Field[] fieldlist = objClass.getDeclaredFields();

			xmlSerializer.startTag(null, className);

			for (int j = 0; j < fieldlist.length; j++) {
				Field field = fieldlist[j];

				if(field != null && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
	
					String fieldName = field.getName();
					Object fieldValue = field.get(obj);
	
					// skip null values
					if (fieldValue != null) {
						xmlSerializer.startTag(null, fieldName);
	
						// A Bitmap field is written as Base64 text of a PNG encoding, which
						// decodeBase64 turns back into a Bitmap on load.
						if(fieldValue instanceof Bitmap) {
							xmlSerializer.text(encodeToBase64((Bitmap) fieldValue));
						}
						
						else if(fieldValue instanceof List) {
							// Each list item is written as its own element, named by the item's
							// class, inside the field element. Null items are dropped.
							List<?> list = (List<?>) fieldValue;
							
							if(list != null && list.size() > 0) {
								for(int i = 0; i < list.size(); i++) {
									Object item = list.get(i);
									if(item != null) {
										saveObject(item, xmlSerializer);
									}
								}
							}
						}
						
						else if(fieldValue instanceof Uri) {
							Uri uri = (Uri) fieldValue;
							xmlSerializer.text(uri.toString());
						}
						
						else {
							// Uses toString, so Long 5 becomes "5" and Boolean true becomes
							// "true".
							xmlSerializer.text("" + fieldValue);
						}
						
						xmlSerializer.endTag(null, fieldName);
					}
					
				}
			}

			xmlSerializer.endTag(null, className);
		}
	}
	
	
	/**
	 * loads the object
	 * 
	 * @param objectType
	 * @param parser
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object loadObject(Class<?> objectType, XmlPullParser parser) throws Exception {
		if (objectType == null) {
			throw new Exception("Invalid class type.");
		}
		
		if (parser == null) {
			throw new Exception("Invalid XML parser.");
		}
		
		// The type needs a no-argument constructor that reflection can call.
		Object obj = objectType.newInstance();
		String tagName = null;

		// Runs until the end tag that closes this object's element. readTag, or the List branch for
		// a list field, consumes each child's own end tag, so a child end tag never stops the loop
		// early.
		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				tagName = parser.getName();

				// A list field holds its items as child elements, which the List branch below reads.
				String sFieldValue = obj.getClass().getDeclaredField(tagName).getType().equals(List.class) ? "" : readTag(tagName, parser);

				if (sFieldValue != null) {
					// Every child tag must name a field declared on the class itself, not an
					// inherited one. An unknown tag throws NoSuchFieldException, which the catch
					// below does not handle, so it reaches the caller unwrapped.
					Field f = obj.getClass().getDeclaredField(tagName);
					f.setAccessible(true);
					try {
						if (f.getType().equals(Bitmap.class)) {
							f.set(obj, decodeBase64(sFieldValue));
						}

						else if (f.getType().isEnum()) {
							// Works only if the saved text is the constant name, which holds
							// unless the enum overrides toString.
							f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), sFieldValue));
						}

						else if (f.getType().equals(List.class)) {
							List list = new ArrayList();
							ParameterizedType stringListType = (ParameterizedType) f.getGenericType();
							Class<?> paramClass = (Class<?>) stringListType.getActualTypeArguments()[0];
							Log.e("LOAD_OBJECT", "paramClass = " + paramClass.getSimpleName());
							
							while(parser.nextTag() == XmlPullParser.START_TAG && paramClass.getSimpleName().equals(parser.getName())) {
								Object listItem = loadObject(paramClass, parser);
								list.add(listItem);
							}
							
							f.set(obj, list);
						}

						else if (f.getType().equals(Integer.class) || f.getType().equals(int.class)) {
							f.set(obj, Integer.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Long.class) || f.getType().equals(long.class)) {
							f.set(obj, Long.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Double.class) || f.getType().equals(double.class)) {
							f.set(obj, Double.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Float.class) || f.getType().equals(float.class)) {
							f.set(obj, Float.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Date.class)) {
							// Expects the yyyy-mm-dd form that java.sql.Date.toString writes on
							// save.
							f.set(obj, Date.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Boolean.class) || f.getType().equals(boolean.class)) {
							f.set(obj, Boolean.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Short.class) || f.getType().equals(short.class)) {
							f.set(obj, Short.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Byte.class) || f.getType().equals(byte.class)) {
							f.set(obj, Byte.valueOf(sFieldValue));
						}

						else if (f.getType().equals(Character.class) || f.getType().equals(char.class)) {
							f.set(obj, sFieldValue.charAt(0));
						}

						else if (f.getType().equals(Uri.class)) {
							f.set(obj, Uri.parse(sFieldValue));
						}

						else {
							// Fields of any type not listed above get the raw String.
							f.set(obj, sFieldValue);
						}
					}
					catch(IllegalArgumentException e) {
						Log.e("ERROR_LOAD_OBJECT", getStackTrace(e));
						throw new Exception(e);
					}

				}

			}
		}

		return obj;
	}
	
	
	/**
	 * Deletes every file directly in storagePath whose path ends with one of the given suffixes.
	 */
	public static void clearStorage(String storagePath, String[] fileTypes) throws Exception {
		// check the parameters
		if(storagePath == null || "".equals(storagePath)) {
			throw new Exception("Invalid storage path: " + storagePath);
		}
				
		if(fileTypes == null || fileTypes.length <= 0) {
			throw new Exception("Invalid mime types.");
		}
		

		List<File> fileList = listFiles(storagePath, fileTypes);
		
		if(fileList != null) {
			for(int i = 0; i < fileList.size(); i++) {
				File f = fileList.get(i);
				if(f != null) {
					removeXml(f.getAbsolutePath());
				}
			}
		}
	}
	
	
	public static void removeXml(String fileName) throws Exception {
		if(fileName == null || "".equals(fileName)) {
			throw new Exception("Invalid file name: " + fileName);
		}
		
		File f = new File(fileName);
		if(f.exists()) {
			// The result of delete is ignored. A file that does not exist is not an error.
			f.delete();
		}
	}
	

	/**
	 * read value
	 * 
	 * @param tagName
	 * @param parser
	 * @return
	 * @throws Exception 
	 */
	private static String readTag(String tagName, XmlPullParser parser) throws Exception {
		if(tagName == null || "".equals(tagName)) {
			throw new Exception("Invalid tag name: " + tagName);
		}
		
		if(parser == null) {
			throw new Exception("Invalid XML parser.");
		}
		
		
		parser.require(XmlPullParser.START_TAG, null, tagName);
		String text = "";
		
		// An element with no text, such as <name/>, yields "" rather than null.
		if(parser.next() == XmlPullParser.TEXT) { // parse values
			text = parser.getText();
			parser.nextTag();
		}
		
		parser.require(XmlPullParser.END_TAG, null, tagName);
		return text;
	}

	
	
	/**
	 * skip data (not used)
	 * 
	 * @param parser	xml parser
	 * @throws Exception 
	 */
	private static void skip(XmlPullParser parser) throws Exception {
		if(parser == null) {
			throw new Exception("Invalid XML parser.");
		}
		
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
					case XmlPullParser.END_TAG:
						depth--;
					break;
					case XmlPullParser.START_TAG:
						depth++;
					break;
			}
		}
	}
	
	
	/**
	 * Encodes a bitmap image into Base64 String
	 * 
	 * @param image
	 * @return
	 * @throws Exception 
	 */
	private static String encodeToBase64(Bitmap image) throws Exception {
		String s = null;
		
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
			s = Base64.encodeToString(b, Base64.DEFAULT);
		}
		
		return s;
	}

	
	/**
	 * Decodes Base64 String to a bitmap image
	 * 
	 * @param input
	 * @return
	 * @throws Exception 
	 */
	private static Bitmap decodeBase64(String input) throws Exception  {
		Bitmap bitmap = null;
		
		// Empty or null input gives a null Bitmap.
		if (input != null && !"".equals(input)) {
			// The same flag as for encoding, which accepts the line breaks that encoding inserts.
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
		
		return bitmap;
	}
	
	
	/**
	 * Get the Stack Trace
	 * 
	 * @param ex
	 * @return
	 */
	private static String getStackTrace(Throwable ex) {
		String out = "";

		if (ex != null) {
			int i;

			out = "\nException:\n" + ex + "\n";

			StackTraceElement[] elements = ex.getStackTrace();
			// An exception with no stack frames yields "" rather than just its message.
			if (elements == null || elements.length == 0) {
				out = "";
			} else {
				for (i = 0; i < elements.length; i++) {
					out += elements[i];

					if (i == elements.length - 1) {
						out += "";
					} else {
						out += "\n";
					}
				}

				// If this exception was caused by another exception
				Throwable rootCause = ex.getCause();

				Throwable parent = ex.getCause();
				while (parent != null) {
					rootCause = parent;
					parent = parent.getCause();
				}

				if (rootCause != null) {
					out += "\n\nCaused by:\n" + rootCause + "\n";

					elements = rootCause.getStackTrace();
					if (elements == null || elements.length == 0) {
						return out;
					}

					for (i = 0; i < elements.length; i++) {
						out += elements[i];

						if (i == elements.length - 1) {
							out += "";
						} else {
							out += "\n";
						}
					}
				}
			}
		}

		return out;
	}
	
	
	/**
	 * lists all the files with the file type from the folder
	 * 
	 * @param folderName
	 * @param fileTypes
	 * @return
	 * @throws Exception 
	 */
	private static List<File> listFiles(String folderName, String[] fileTypes) throws Exception {
		if(folderName == null || "".equals(folderName)) {
			throw new Exception("Invalid folder name: " + folderName);
		}
		
		if(fileTypes == null || fileTypes.length <= 0) {
			throw new Exception("Invalid file types.");
		}
		
		
		File folder = new File(folderName);
		List<File> outList = new ArrayList<File>();
		
		// Only files directly inside folderName are listed, and subdirectories are not searched. A
		// folder that does not exist lists nothing.
		File[] entries = folder.listFiles();
		for (final File fileEntry: entries != null ? entries : new File[0]) {
	        if (!fileEntry.isDirectory()) {
	        	if(isFileType(fileEntry, fileTypes)) {
	        		outList.add(fileEntry);
	        	}
	        }
	    }
		
		return outList;
	}
	
	
	/**
	 * check if file has a matching file type
	 * 
	 * @param file
	 * @param fileTypes
	 * @return
	 * @throws Exception 
	 */
	private static boolean isFileType(File file, String[] fileTypes) throws Exception {
		if(file == null || fileTypes == null || fileTypes.length == 0) {
			return false;
		}
		
		String fileName = file.getAbsolutePath();
		if(fileName != null) {
			
			for(int i = 0; i < fileTypes.length; i++) {
				// Only the path is lowercased, not the suffixes. For example, ".xml" matches
				// "DATA.XML", but ".XML" matches nothing.
				if (fileName.toLowerCase().endsWith(fileTypes[i])) {
					return true;
				}
			}
			
		}
		
		return false;
	}
	

}
