/*
 * Turns XML from an input stream into controller key maps and touch maps using an XmlPullParser,
 * and can also read just the key-map time stamp. The key-map parser walks the whole document once.
 * It collects each keymap array by its id and each controllermap device in a list. Only after the
 * walk does it link every device that has no key map to the array with its id, then hand all
 * devices to the manager. The touch-map parser gathers key elements into one TouchMapInfo. XML,
 * I/O and number-format errors are caught and printed in every method except parseKeyInfo, which
 * passes them to its caller.
 */
package com.brisato.lib.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.KeyMapInfo;
import com.brisato.lib.controller.MapInfo;
import com.brisato.lib.controller.TouchData;
import com.brisato.lib.controller.TouchMapInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and no fields; each call builds its own factory and parser, so calls
 * share no parser state.
 */
public class PullParseXmlManager {
	/**
	 * Fills the manager from a controller key-map document. It is synchronized on the class, so
	 * two threads never run this method at once. The work after the try runs whatever was caught,
	 * so a document that fails midway still delivers the devices read before the failure, with
	 * only the keymaps finished by then.
	 */
	public static synchronized void parseXMLtoControllerKeyMap(InputStream input, final ControllerKeyMapManager mapmanager) {
		// Null input or a null manager returns at once, without calling the manager.
		if(input == null || mapmanager == null) {
			return;
		}
		// Used only to log how long the parse took.
		long starttime=SystemClock.uptimeMillis();
        // These track the keymap element that is open now; while keymap is null, key elements are
        // skipped.
        int keymapid=-1;
        int[] keymap=null;
        // Finished arrays by keymap id; put replaces an earlier array under the same id, so the
        // last keymap with a given id wins.
        SparseArray<int[]> keymaptemp=new SparseArray<int[]>();
        // Devices in document order; they receive their arrays only after the whole walk.
        List<ControllerDeviceInfo> devices=new ArrayList<ControllerDeviceInfo>();
        
        //通过Pull解析器解析XML文件
        XmlPullParserFactory pullParserFactory = null;
        try {
                pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        
             xmlPullParser.setInput(input, "UTF-8");
               //获取事件类型
             int eventType = xmlPullParser.getEventType();
             // Each pass handles the current event and then advances; a caught exception ends the
             // walk early.
             while (eventType != XmlPullParser.END_DOCUMENT) {

                 // getName is null for text and document events; the equals calls put the literal
                 // first, so a null name is handled.
                 String nodeName = xmlPullParser.getName();
                      switch (eventType) {
                  
                       //开始节点
                      case XmlPullParser.START_TAG: {
                    	  // Root attributes are optional, but a value that is present and
                    	  // non-numeric throws NumberFormatException and ends the walk.
                    	  if ("controllerkeymap".equals(nodeName)) {
                    		 String createtime=xmlPullParser.getAttributeValue(null, "timeStamp");
                    		 String version=xmlPullParser.getAttributeValue(null, "version");
                    		 GlobalLog.d("LOAD CONTROLLER KEY MAP: TIME: "+createtime+"VER: "+version);
                    		 if(createtime != null)
                    		     mapmanager.setKeyMapTimeStamp(Long.parseLong(createtime));
                    		 if(version != null)
                    		     mapmanager.setVersion(Integer.parseInt(version));
                    	  } else if ("keymap".equals(nodeName)) {
                    		 // A fresh 512-slot array for each keymap; slots that no key sets stay
                    		 // 0.
                    		 keymap=new int[512];
                             // A missing or non-numeric keymapid throws NumberFormatException and
                             // ends the walk; a negative id drops the array, so that keymap's keys
                             // are ignored.
                             keymapid=Integer.parseInt(xmlPullParser.getAttributeValue(null, "keymapid"));
                             if(keymapid < 0)
                            	 keymap=null;
                          }  
                    	  else if ("key".equals(nodeName)) {
                    		   // Keys outside any keymap, or inside one with a negative id, are
                    		   // skipped.
                    		   if(keymap != null) {
                    			   int ckey=Integer.parseInt(xmlPullParser.getAttributeValue(null, "controllerkey")); //手柄键值
                                   int action=Integer.parseInt(xmlPullParser.getAttributeValue(null, "action"));  //按键状态 
                                   // nextText leaves the parser on this key's end tag, so the
                                   // switch never sees that end tag; only the keymap end tag
                                   // matters there.
                                   int keycode=Integer.parseInt(xmlPullParser.nextText());  //发送的系统键值
                            	   // Controller keys outside 0..511 and negative key codes are
                            	   // dropped.
                            	   if(ckey >=0 && ckey < keymap.length) {
                            		   if(keycode >=0) {
                            		      // The action decides the stored value: 2 keeps the code
                            		      // as is and 1 keeps its low 8 bits. For example, code 96
                            		      // with action 0 stores 0xFF60 (65376), and code 300 with
                            		      // action 1 stores 300 & 0xFF = 44. Any other action
                            		      // leaves the slot as it was.
                            		      if(action == 2) {
                                           keymap[ckey]=keycode;
                                           
                                          } else if(action == 0) { //高位0xFF00标记此动作
                                           keymap[ckey]=(0xFF00 | keycode);
                                          } else if(action == 1) {
                                           keymap[ckey]=(keycode &0xFF);
                                          }
                            		   }
                            	   }
                    		   }
                           } else if ("controllermap".equals(nodeName)) {
                        	   // Each controllermap becomes one device record; its array is linked
                        	   // after the walk through its keymapid.
                        	   ControllerDeviceInfo devinfo= new ControllerDeviceInfo();
                        	   String name=xmlPullParser.getAttributeValue(null, "name");
                        	   String source=xmlPullParser.getAttributeValue(null, "source");
                        	   String driver=xmlPullParser.getAttributeValue(null, "driver");
                        	   String type=xmlPullParser.getAttributeValue(null, "type");
                        	   String addr=xmlPullParser.getAttributeValue(null, "addr");
                        	   // keymapid is parsed outside the inner try, so a bad value here
                        	   // ends the whole walk, while a bad source, driver or type only
                        	   // skips this device.
                        	   int kyemapid=Integer.parseInt(xmlPullParser.getAttributeValue(null, "keymapid"));
                        	   try {
	                        	   devinfo.setDeviceName(name);
	                        	   devinfo.setSource(Integer.parseInt(source));
	                        	   devinfo.setDriverType(Integer.parseInt(driver));
	                        	   devinfo.setType(Integer.parseInt(type));
	                        	   devinfo.setKeyMapId(kyemapid);
	                        	   devinfo.setDeviceAddr(addr);
                        	   } catch (Exception e) {
                        		   // Leaves the switch, so this device is not added and parsing
                        		   // goes on with the next event.
                        		   break;
                        	   }
                        	   devices.add(devinfo);
                           }
                        // Stops the start-tag case from falling into the end-tag case.
                        break;
                         }
                       //结束节点 
                     case XmlPullParser.END_TAG:
                    	// Stores the array under its id, even when the array is null because the
                    	// id was negative. Then it resets, so later keys outside a keymap are
                    	// skipped.
                    	if ("keymap".equals(nodeName)) {
                    		keymaptemp.put(keymapid, keymap);
                    		keymapid=-1;
                    		keymap=null;
                    	} 
                     }
                     eventType = xmlPullParser.next();
                     }
                     
             } catch (XmlPullParserException e) {
                      // Each catch only prints; control then goes on to the linking below, with
                      // whatever was gathered.
                      e.printStackTrace();
             } catch (NumberFormatException e) {
            	 e.printStackTrace();
             } catch (IOException e) {
            	 e.printStackTrace();
             }
             if(devices != null && devices.size() > 0) {
            	 for(ControllerDeviceInfo dev: devices) {
            		 // Only devices whose getKeyMap is null are linked, and an id with no keymap
            		 // gets null from get. Because linking happens after the walk, keymaps may
            		 // come before or after the devices that use them.
            		 if(dev != null && dev.getKeyMap() == null) {
            		     int[] checkkeymap=keymaptemp.get(dev.getKeyMapId());
            		     dev.setKeyMap(checkkeymap);
            		 }
            	 }
             }
             // Called even when the list is empty.
             mapmanager.addControllerDeviceAll(devices);
             GlobalLog.d("LOAD CONTROLLER KEY MAP COMP COST TIME: "+(SystemClock.uptimeMillis()-starttime)+" ms"+" device size: "+devices.size());
	}
	
	/**
	 * Builds one TouchMapInfo from a touch-map document. It returns null when the input is null,
	 * when the XML is malformed, or when the result lacks a package name or any touch entry.
	 */
	public static TouchMapInfo parseXMLtoTouchMap(InputStream input) {  //解析触摸信息
		//通过Pull解析器解析XML文件
        XmlPullParserFactory pullParserFactory = null;
        TouchMapInfo touchMapinfo=null;
        if(input == null) {
    		return touchMapinfo;
    	}
        try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        
                xmlPullParser.setInput(input, "UTF-8");
               //获取事件类型
               int eventType = xmlPullParser.getEventType();
               // A placeholder exists before any touchmap element, so stray key elements still
               // have a target. A touchmap element replaces it with a fresh object, so those
               // earlier keys and this setSelect2Exit call are not carried over.
               touchMapinfo= new TouchMapInfo();
               touchMapinfo.setSelect2Exit(0);
		   while (eventType != XmlPullParser.END_DOCUMENT) {
			   String nodeName = xmlPullParser.getName();
               switch (eventType) {
               case XmlPullParser.START_DOCUMENT: {
            	   break;
               }
               //开始节点
               case XmlPullParser.START_TAG: {
            	   // Each touchmap element restarts the result, so if there are several, only the
            	   // last one and the keys after it remain.
            	   if ("touchmap".equals(nodeName)) {
                       	  touchMapinfo = new TouchMapInfo();
                       	  String pkgname = xmlPullParser.getAttributeValue(null, "game_packagename");  //提取游戏包名
                          touchMapinfo.setGamePackageName(pkgname);
                          String gamename = xmlPullParser.getAttributeValue(null, "game_name");  //提取游戏名称
                          touchMapinfo.setGameName(gamename);
                          String timestamp = xmlPullParser.getAttributeValue(null, "time_stamp");  //提取时间戳
                          if(timestamp != null) {
                         	 touchMapinfo.setTimeStamp(Long.parseLong(timestamp));
                          }
                          String keymaptype = xmlPullParser.getAttributeValue(null, "type");
                          // TextUtils.isEmpty treats both null and an empty string as absent.
                          if(!TextUtils.isEmpty(keymaptype)) {
                        	  touchMapinfo.setType(Integer.parseInt(keymaptype));
                          }
                          String cursorfirstshow = xmlPullParser.getAttributeValue(null, "cursor_show");
                          if(!TextUtils.isEmpty(cursorfirstshow)) {
                        	  // Only the value 1 gives true and any other number gives false; a
                        	  // non-number ends the walk.
                        	  touchMapinfo.isCursorFirstShow = Integer.parseInt(cursorfirstshow) == 1? true: false;
                          }
                          String iskeymodeuseshow = xmlPullParser.getAttributeValue(null, "cursor_revkey");
                          if(!TextUtils.isEmpty(iskeymodeuseshow)) {
                        	  touchMapinfo.isRevKeyInCursor = Integer.parseInt(iskeymodeuseshow) == 1? true: false;
                          }
                          String cursorstep = xmlPullParser.getAttributeValue(null, "cursor_step");
                          if(!TextUtils.isEmpty(cursorstep)) {
                        	  touchMapinfo.cursorStep = Integer.parseInt(cursorstep);
                        	  // Clamped to at least 10, so 4 becomes 10 and 25 stays 25.
                        	  if(touchMapinfo.cursorStep < 10) {
                        		  touchMapinfo.cursorStep=10;
                        	  }
                          }
                          String cursorsen = xmlPullParser.getAttributeValue(null, "cursor_sen");
                          if(!TextUtils.isEmpty(cursorsen)) {
                        	  touchMapinfo.cursorSen = Integer.parseInt(cursorsen);
                        	  // Same floor of 10 as the cursor step.
                        	  if(touchMapinfo.cursorSen < 10) {
                        		  touchMapinfo.cursorSen=10;
                        	  }
                          }
                          String flag = xmlPullParser.getAttributeValue(null, "flag");
                          if(flag != null && flag.length() > 0) {
                             touchMapinfo.setFlag(Integer.parseInt(flag));
                          } else {
                             touchMapinfo.setFlag(0);  //无标记默认是这个标记
                          }
                       } else if ("key".equals(nodeName)) {
                      		 if(touchMapinfo != null) {
                      			   TouchData touch=new TouchData();
                      			   // controllerkey, type, touchX, touchY, radius, focus and flag
                      			   // are expected on every key. A missing or non-numeric int value
                      			   // throws NumberFormatException, which ends the walk with the
                      			   // entries gathered so far.
                      			   touch.setControllerKey(Integer.parseInt(xmlPullParser.getAttributeValue(null, "controllerkey")));  //控制器按键值
                      			   touch.setType(Integer.parseInt(xmlPullParser.getAttributeValue(null, "type")));
                      			   touch.setTouchX(Float.parseFloat(xmlPullParser.getAttributeValue(null, "touchX")));  //坐标X
                      			   touch.setTouchY(Float.parseFloat(xmlPullParser.getAttributeValue(null, "touchY")));  //坐标Y
                      			   touch.setRadius(Float.parseFloat(xmlPullParser.getAttributeValue(null, "radius")));  //半径
                      			   touch.setFocus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "focus")));
                      			   // field is kept as the raw string and may be null.
                      			   touch.setField(xmlPullParser.getAttributeValue(null, "field"));
                      			   touch.setFlag(Integer.parseInt(xmlPullParser.getAttributeValue(null, "flag")));
                      			   // The three key codes are optional and are set only when
                      			   // present and non-empty.
                      			   String controllerkeycode=xmlPullParser.getAttributeValue(null, "brisato_keycode");
                                   if(!TextUtils.isEmpty(controllerkeycode)) {
                                	    touch.setBrisatoKeycode(Integer.parseInt(controllerkeycode));
                                   }
                                   String keycode=xmlPullParser.getAttributeValue(null, "google_keycode");
                                   if(!TextUtils.isEmpty(keycode)) {
                                	    touch.setGoogleKeycode(Integer.parseInt(keycode));
                                   }
                                   String attach_keycode=xmlPullParser.getAttributeValue(null, "attach_keycode");
                                   if(!TextUtils.isEmpty(attach_keycode)) {
                                	   touch.setAttachKeycode(Integer.parseInt(attach_keycode));
                                   }
                                   // svalue is reused for the five optional speed attributes;
                                   // speed_point is a float and the four stick values are ints.
                                   String svalue;
                                   svalue=xmlPullParser.getAttributeValue(null, "speed_point");
                                   if(svalue != null && !TextUtils.isEmpty(svalue)) {
                                	   touch.setMoveSpeedPoint(Float.parseFloat(svalue));
                                   }
                                   svalue=xmlPullParser.getAttributeValue(null, "stick_move_step");
                                   if(svalue != null && !TextUtils.isEmpty(svalue)) {
                                	   touch.setMoveSpeedStep(Integer.parseInt(svalue));
                                   }
                                   svalue=xmlPullParser.getAttributeValue(null, "stick_move_sen");
                                   if(svalue != null && !TextUtils.isEmpty(svalue)) {
                                	   touch.setMoveSpeedSen(Integer.parseInt(svalue));
                                   }
                                   svalue=xmlPullParser.getAttributeValue(null, "stick_move_step_slow");
                                   if(svalue != null && !TextUtils.isEmpty(svalue)) {
                                	   touch.setMoveSpeedSlowStep(Integer.parseInt(svalue));
                                   }
                                   svalue=xmlPullParser.getAttributeValue(null, "stick_move_sen_slow");
                                   if(svalue != null && !TextUtils.isEmpty(svalue)) {
                                	   touch.setMoveSpeedSlowSen(Integer.parseInt(svalue));
                                   }
                                   GlobalLog.v("GET TOUCH DATA: "+touch);
                      			   // Appends to whichever TouchMapInfo is current at this point.
                      			   touchMapinfo.addTouchData(touch);
                      			  
                      		 }
                       }
            	   break;
                  }
                //结束节点 
              case XmlPullParser.END_TAG:
            	  break;
          	}
              eventType = xmlPullParser.next();
          }
        } catch (XmlPullParserException e) {
        	// Malformed XML discards everything; number and I/O errors keep the partial result for
        	// the check below.
        	touchMapinfo=null;
        	e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
       } catch (IOException e) {
	        e.printStackTrace();
       }
       // A result is returned only with a package name and at least one touch entry. For example,
       // a touchmap without game_packagename gives null however many keys it has.
       if(touchMapinfo != null && touchMapinfo.getGamePackageName() != null && touchMapinfo.getTouchMap() != null &&
         touchMapinfo.getTouchMap().size() != 0)
         return touchMapinfo;
       else
         return null;
	}
	
	/**
	 * Adds one key element, with the parser on its start tag, to a KeyMapInfo or a TouchMapInfo. A
	 * null mapinfo or any other MapInfo type is left untouched, and parse errors go to the caller.
	 * The touch branch reads the same attributes as parseXMLtoTouchMap except the speed ones.
	 */
	protected static void parseKeyInfo(MapInfo mapinfo, XmlPullParser xmlPullParser) throws NumberFormatException, XmlPullParserException, IOException {
		if(mapinfo != null){
      	   if(mapinfo instanceof KeyMapInfo) {
             String flag=xmlPullParser.getAttributeValue(null, "flag");
             int flagvalue=0;
             // A missing or empty flag counts as 0.
             if(flag != null && !flag.equals("")) {
            	 flagvalue=Integer.parseInt(flag);
             }
      	     int ckey=Integer.parseInt(xmlPullParser.getAttributeValue(null, "controllerkey")); //手柄键值
            // nextText needs the parser on a start tag and leaves it on the matching end tag, so
            // the caller advances from there.
            int keycode=Integer.parseInt(xmlPullParser.nextText());  //发送的系统键值
           if(mapinfo != null && mapinfo instanceof KeyMapInfo)
             ((KeyMapInfo)mapinfo).addKeyMap(ckey, keycode, flagvalue);
      	   } else if(mapinfo instanceof TouchMapInfo) {
      		   TouchData touch=new TouchData();
			   touch.setControllerKey(Integer.parseInt(xmlPullParser.getAttributeValue(null, "controllerkey")));  //控制器按键值
			   touch.setType(Integer.parseInt(xmlPullParser.getAttributeValue(null, "type")));
			   touch.setTouchX(Float.parseFloat(xmlPullParser.getAttributeValue(null, "touchX")));  //坐标X
			   touch.setTouchY(Float.parseFloat(xmlPullParser.getAttributeValue(null, "touchY")));  //坐标Y
			   touch.setRadius(Float.parseFloat(xmlPullParser.getAttributeValue(null, "radius")));  //半径
			   touch.setFocus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "focus")));
			   touch.setField(xmlPullParser.getAttributeValue(null, "field"));
			   touch.setFlag(Integer.parseInt(xmlPullParser.getAttributeValue(null, "flag")));
			   String controllerkeycode=xmlPullParser.getAttributeValue(null, "brisato_keycode");
               if(!TextUtils.isEmpty(controllerkeycode)) {
            	    touch.setBrisatoKeycode(Integer.parseInt(controllerkeycode));
               }
               String keycode=xmlPullParser.getAttributeValue(null, "google_keycode");
               if(!TextUtils.isEmpty(keycode)) {
            	    touch.setGoogleKeycode(Integer.parseInt(keycode));
               }
               String attach_keycode=xmlPullParser.getAttributeValue(null, "attach_keycode");
               if(!TextUtils.isEmpty(attach_keycode)) {
            	   touch.setAttachKeycode(Integer.parseInt(attach_keycode));
               }
      		   ((TouchMapInfo)mapinfo).addTouchData(touch);
      	   }
         }
	}

    /**
     * Returns the timeStamp of the first controllerkeymap element that carries one, and stops
     * there without reading the rest. Null input, no such element or any caught error gives 0.
     */
    public static long getControllerKeyMapTime(InputStream input) {
    	if(input == null) {
    		return 0;
    	}
    	//通过Pull解析器解析XML文件
        XmlPullParserFactory pullParserFactory = null;
        try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
                xmlPullParser.setInput(input, "UTF-8");
               //获取事件类型
		   int eventType = xmlPullParser.getEventType();
		   while (eventType != XmlPullParser.END_DOCUMENT) {
			   String nodeName = xmlPullParser.getName();
               switch (eventType) {
            //开始节点
           case XmlPullParser.START_TAG: {
        	  // A controllerkeymap element without a timeStamp is passed over and the scan goes
        	  // on.
        	  if ("controllerkeymap".equals(nodeName)) {
        		 String createtime=xmlPullParser.getAttributeValue(null, "timeStamp");
        		 String version=xmlPullParser.getAttributeValue(null, "version");
        		 GlobalLog.d("GET CONTROLLER KEY MAP: TIME: "+createtime+" VER: "+version);
        		 // A non-numeric value throws NumberFormatException, which is caught, so the
        		 // method returns 0.
        		 if(createtime != null)
        		     return Long.parseLong(createtime);
        	  }
              break;
               }
          	}
              eventType = xmlPullParser.next();
          }
        } catch (XmlPullParserException e) {
                e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
       } catch (IOException e) {
	        e.printStackTrace();
       }
       return 0; 	
    }
    
}
