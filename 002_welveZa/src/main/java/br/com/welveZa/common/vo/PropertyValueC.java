/*
 * Wraps a string-to-string HashMap with lookup helpers: tryGet falls back to the key itself,
 * changeVarsValue fills %S placeholders, and index reaches an entry by its position in the map's
 * iteration order, which merge builds on. Positions depend on the HashMap's own iteration order.
 */
package br.com.welveZa.common.vo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyValueC
{
  private HashMap<String, String> hashMap;

  public PropertyValueC ()
  {
    hashMap = new HashMap<String, String> ();
  }

  /**
   * Keeps the given map itself rather than a copy, so later changes made through the caller's
   * reference show here; null yields an empty map.
   */
  public PropertyValueC (HashMap<String, String> hashMap)
  {
    if (hashMap == null)
      this.hashMap = new HashMap<String, String> ();
    else
      this.hashMap = hashMap;
  }

  @Override
  public PropertyValueC clone ()
  {
    // HashMap.clone copies the entries but shares the key and value strings, so the clone's
    // entries can change without touching this map.
    HashMap<String, String> hashMapClone = (HashMap) hashMap.clone ();
    return new PropertyValueC (hashMapClone);
  }

  /**
   * @param hashMap the hashMap to set
   */
  public void setHashMap (HashMap<String, String> hashMap)
  {
    this.hashMap = hashMap;
  }

  /**
   * @return the hashMap
   */
  public HashMap<String, String> getHashMap ()
  {
    return hashMap;
  }

  public String put (String key, String value)
  {
    return hashMap.put (key, value);
  }

  public void clear ()
  {
    hashMap.clear ();
  }

  public boolean containsKey (String key)
  {
    return hashMap.containsKey (key);
  }

  public boolean containsValue (String value)
  {
    return hashMap.containsValue (value);
  }

  public String get (String key)
  {
    return hashMap.get (key);
  }

  public boolean isEmpty ()
  {
    return hashMap.isEmpty ();
  }

  public String remove (String key)
  {
    return hashMap.remove (key);
  }

  public int size ()
  {
    return hashMap.size ();
  }

  @Override
  public String toString ()
  {
    String value = hashMap.toString ();
    return value;
  }

  public String toString (String separator)
  {
    if (separator == null)
      separator = "";

    String value = "";
    for (Map.Entry pairs : hashMap.entrySet ())
    {
      value += pairs.getKey () + separator + pairs.getValue () + "\n";
    }

    return value;
  }

  public Map.Entry<String, String> index (int index)
  {
    // Valid positions run from 0 to size-1, and anything outside them returns null; each call
    // walks the iterator from the start, so the cost grows with the index.
    if (index < 0 || index > hashMap.size () - 1)
      return null;

    Iterator it = hashMap.entrySet ().iterator ();

    for (int i = 0; i < index; ++i)
      it.next ();

    Map.Entry pairs = (Map.Entry) it.next ();
    return pairs;
  }

  public String tryGet (String key)
  {
    String value = hashMap.get (key);
    return (value != null) ? value : key;
  }

  /*
   * Used to replace text values - original string has the text %S
   */
  public String changeVarsValue (String string, String[] varsValues)
  {
    if (string == null || varsValues == null)
      return null;

    for (String varValue : varsValues)
    {
      // replaceFirst treats backslash and dollar in the replacement as special, so both are
      // escaped first; values {"Ann","$5"} turn "Hi %S, %S" into "Hi Ann, $5", and extra values
      // find no %S and change nothing.
      varValue = varValue.replaceAll ("\\\\", "\\\\\\\\");
      varValue = varValue.replaceAll ("\\$", "\\\\\\$");
      string = string.replaceFirst ("%S", varValue);
    }

    return string;
  }

  public void merge (PropertyValueC configUserAux)
  {   
    for (int i = 0; i < configUserAux.size (); ++i)
    {      
      String value = this.get (configUserAux.index (i).getKey ());
      // Only keys that are absent here or mapped to an empty string take the other map's value;
      // existing non-empty values are kept.
      if (value == null || value.isEmpty ())
        this.put (configUserAux.index (i).getKey (), configUserAux.index (i).getValue ());
    }
  }

  public void put (String key, int value)
  {
    put (key, "" + value);
  }
  
  public PropertyValueC getPropVal_comChaveQueComecaCom (String keyIni)
  {
    PropertyValueC pv = new PropertyValueC ();
    
    for (Map.Entry<String, String> entry : hashMap.entrySet ())
    {
      String key = entry.getKey ();
      if (key.startsWith (keyIni))
        pv.put (key, entry.getValue ());
    }
    
    return pv;
  }
}
