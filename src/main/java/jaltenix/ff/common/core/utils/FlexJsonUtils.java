package jaltenix.ff.common.core.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.rest.FlexRESTClientResponse;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlexJsonUtils
{
  private static final String CLZ_NAM = FlexJsonUtils.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Get a json object from the response object. This method should be used when the response is expected to be a json string.
   *
   * @param pResponse - response object that will be used to extract data from and store as a json object
   * @return {@link JSONObject}
   * @throws FlexCheckedException
   */
  public static JSONObject getJSON(FlexRESTClientResponse pResponse) throws FlexCheckedException
  {
    // Reads the body as a String, which consumes the response. Any later read of a different type
    // on it throws.
    String jsonString = pResponse.getResponseObject(String.class);
    return getJSON(jsonString);
  }

  /**
   * Reads the content of the json file and returns a json object.
   *
   * @param pFile - the json file to read
   * @return
   * @throws FlexCheckedException
   */
  public static JSONObject getJSON(File pFile) throws FlexCheckedException
  {
    String jsonString = FlexFileUtils.readFileAsString(pFile);
    return getJSON(jsonString);
  }

  /**
   * Converts from jsonstring to json object.
   *
   * @param pJsonString
   * @return JSONObject
   */
  public static JSONObject getJSON(String pJsonString) throws FlexCheckedException
  {
    String methodName = "getJSON";

    LOG.logFinestEntering(methodName);
    JSONObject json = null;
    // A null string falls through to the same parse-failure code as malformed JSON.
    if (pJsonString != null)
    {
      try
      {
        json = new JSONObject(pJsonString);
        LOG.logFine(methodName, "Successfully parsed json string response");
      }
      catch (JSONException e)
      {
        LOG.logSevere(methodName, "Failed to parse json {0}", pJsonString);
        throw new FlexCheckedException("FDREST_00002_JSON_PARSE_FAIL", "Failed to parse json. ", e);
      }
    }

    // Reached only for null input, since a successful parse always yields an object.
    if (json == null)
    {
      throw new FlexCheckedException("FDREST_00002_JSON_PARSE_FAIL", "Failed to parse json.");
    }

    LOG.logFinestExiting(methodName);
    return json;
  }


  /**
   * Returns the value stored in the json object under the given key, throwing if it is null.
   *
   * @param json
   * @param pKey
   * @param <Type>
   * @return Type - the value of the key
   * @throws FlexCheckedException - no wrapped exception
   */
  public static <Type> Type getSafeJsonKey(JSONObject json, String pKey) throws FlexCheckedException
  {
    // With org.json, opt answers null for a missing key, and a JSON null comes back as
    // JSONObject.NULL; both are treated as missing. The cast is unchecked, so a wrong Type fails
    // only where the caller assigns the result.
    Type val = (Type) json.opt(pKey);
    if (val == null || val == JSONObject.NULL)
    {
      throw new FlexCheckedException("FDREST_00003_MISSING_JSON_KEY", String.format("The expected json key %s was not found.", pKey));
    }
    return val;
  }

  /**
   * Returns the value stored in the json object under the given key, without checking it for null.
   *
   * @param json
   * @param pKey
   * @param <Type>
   * @return Type - the value of the key
   */
  public static <Type> Type getJsonKey(JSONObject json, String pKey)
  {
    return (Type) json.get(pKey);
  }

  /**
   * Easy method to go directly from json string to a specific POJO. No need for Jackson to know anything.
   *
   * @param pJsonString - the incoming json string, representing one POJO
   * @param pClass      - the class for the POJO
   * @param <T>         - the type of POJO
   * @return T or throws exception
   */
  public static <T extends BasePOJO> T getPojoFromJSONString(String pJsonString, Class<T> pClass) throws FlexCheckedException
  {
    String methodName = "getPojoFromJSONString";
    LOG.logFinerEntering(methodName, pJsonString, pClass);

    T obj = null;
    try
    {
      // Convert JSON string to Object
      ObjectMapper mapper = new ObjectMapper();
      // A fresh default ObjectMapper is used each call, so unknown properties fail the parse.
      // Every failure is wrapped without a specific code.
      obj = mapper.readValue(pJsonString, pClass);
    }
    catch (Exception e)
    {
      throw new FlexCheckedException(e);
    }
    // The JSON literal null parses to a null object and ends up here.
    if (obj == null)
    {
      throw new FlexCheckedException("Unable to parse POJO from given json string.");
    }
    LOG.logFinerExiting(methodName, obj);
    return obj;
  }

  /**
   * Easy method to go directly from json string to a list of a specific POJO. No need for Jackson to know anything.
   *
   * @param pJsonString - the incoming json string, representing a list of POJOs
   * @param pClass      - the class for the POJO
   * @param <T>         - the type of POJO
   * @return List of T or throws exception
   */
  public static <T extends BasePOJO> List<T> getPojoListFromJSONString(String pJsonString, Class<T> pClass) throws FlexCheckedException
  {
    String methodName = "getPojoListFromJSONString";
    LOG.logFinerEntering(methodName, pJsonString, pClass);

    List<T> obj = null;
    try
    {
      // Convert JSON string to a list of Objects
      ObjectMapper mapper = new ObjectMapper();
      // Without the collection type, Jackson would produce a list of maps instead of pClass
      // instances.
      JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, pClass);
      obj = mapper.readValue(pJsonString, type);
    }
    catch (Exception e)
    {
      throw new FlexCheckedException(e);
    }
    if (obj == null)
    {
      throw new FlexCheckedException("Unable to parse POJO from given json string.");
    }
    LOG.logFinerExiting(methodName, obj);
    return obj;
  }

  /**
   * Only pass in one object, not a list.
   *
   * @param pObject - a POJO to make into a JSON string
   * @param <T>     - type of POJO
   * @return JSON formatted string
   */
  public static <T extends BasePOJO> String getJSONStringFromPojo(T pObject) throws FlexCheckedException
  {
    String methodName = "getJSONStringFromPojo";
    LOG.logFinerEntering(methodName, pObject);

    String jsonStr = "";
    try
    {
      jsonStr = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(pObject);
    }
    catch (Exception e)
    {
      throw new FlexCheckedException(e);
    }
    // Re-parses the output to make sure it is a JSON object. Input that serializes to an array or
    // to null fails there.
    JSONObject json = getJSON(jsonStr);
    if (json == null)
    {
      throw new FlexCheckedException("Unable to parse JSONObject from given POJO.");
    }
    LOG.logFinerExiting(methodName, jsonStr);
    return jsonStr;
  }

}
