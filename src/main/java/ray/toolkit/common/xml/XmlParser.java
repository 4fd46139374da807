/*
 * Loads an XML document into a DOM tree, either from a stream or from a UTF-8 file, with external
 * entities disabled, and keeps the document and its root element for callers. findNodeByAttr
 * searches the root's direct children, and save writes the tree back to a file. Loading from a
 * file escapes every & before parsing and save undoes that on the written text, so entity
 * references in a file come out of a load and save unchanged.
 */
package ray.toolkit.common.xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Xml解析器
 */
public class XmlParser {
	private Document mDocument;
	private Element mRootElement;
	
	
	/**
	 * 获得文档的跟元素
	 * 
	 * @param is xml文件的输入流
	 * @throws SAXException xml文件有异常
	 * @throws IOException 文件读取有误
	 * @throws ParserConfigurationException xml文件解析器有问题
	 */
	public XmlParser(InputStream is) throws SAXException, IOException,ParserConfigurationException{
		init(is);
	}
	
	/**
	 * Every & is escaped before parsing so that entity references come through as plain text. save
	 * turns &amp; back into &.
	 */
	public XmlParser(File file) throws SAXException, IOException,ParserConfigurationException{
		String xml = readXML(file);
		//使得解析后还是可以存回去
		xml = xml.replace("&", "&amp;");
		if(xml == null) throw new NullPointerException();
		try {
			// Encoded as UTF-8 to match the decoding in readXML.
			InputStream is = new ByteArrayInputStream(xml.getBytes("utf-8"));
			init(is);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void init(InputStream is)
			throws SAXException, IOException, ParserConfigurationException {
		if(is == null){
			throw new NullPointerException("The inputstream is null");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references are kept as reference nodes rather than replaced by their text.
		factory.setExpandEntityReferences(false);
		mDocument = factory.newDocumentBuilder().parse(is);
		if(mDocument == null){
			throw new NullPointerException("Can not parse the xml");
		}
		mRootElement = mDocument.getDocumentElement();
	}
	
	/**
	 * @return 得到根节点
	 */
	public Element getRootElement(){
		return mRootElement;
	}
	
	/**
	 * @return 得到现在文档
	 */
	public Document getDocument(){
		return mDocument;
	}
	
	private String readXML(File file) throws IOException{
		if(file == null) return null;
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// Each line gets a trailing \n, so CRLF endings become LF and non-empty input always
			// ends with a newline.
			while((line = reader.readLine()) != null){
				text.append(line);
				text.append("\n");
			}
			return text.toString();
		}catch(Exception e){
			// Any read or decoding failure is rethrown as IOException, and the reader is closed in
			// finally either way.
			throw new IOException(e.getMessage(), e);
		}finally{
			if(reader != null){
				try{
					reader.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 通过指定属性和值的结尾获得一个元素
	 * @param attrName 指定属性
	 * @param suffix 比如.xml .java 等
	 * @return 地一个结尾是指定值的元素
	 */
	public Element findNodeByAttr(String attrName, String suffix){
		// Only direct children of the root are checked and the first match wins; a missing
		// attribute reads as an empty string, so an empty suffix matches the first element child.
		NodeList nodes = mRootElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			if (element.getAttribute(attrName).endsWith(suffix))
				return element;
		}
		return null;
	}
	
	/**
	 * 保存最新的xml文件
	 * @param file 目标文件
	 */
	public void save(File file) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			// The stream is closed before the file is read back, so the transformed output is
			// fully written first.
			try (FileOutputStream out = new FileOutputStream(file)) {
				transformer.transform(new DOMSource(mDocument), new StreamResult(out));
			}
			// The written file is read back to undo the &amp; escaping added at load. Errors are
			// printed, and the method never throws.
			String xml = readXML(file);
			// Example: source text &lt; is loaded as &amp;lt;, parsed to the text &lt;, written as
			// &amp;lt; and restored to &lt; here.
			xml = xml.replace("&amp;", "&");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(xml.getBytes("utf-8"));
			fos.close();
        } catch (TransformerException e) {  
            e.printStackTrace();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  
            e.printStackTrace();  
	    }
	}
	
	/**
	 * 用于测试
	 * 
	 * @param args 参数列表
	 */
	public static void main(String[] args)
			throws SAXException, IOException, ParserConfigurationException {
		File file = new File("d:\\temp\\aa.xml");
		XmlParser parser = new XmlParser(file);
		// Changes the text of the first root child whose name attribute ends with the given
		// suffix, then saves to a second file; it throws NullPointerException if none matches.
		parser.findNodeByAttr("name", "\ufffd\u00fb\ufffd\ufffd\ufffd\u03e2").setTextContent("dfs");
		parser.save(new File("d:\\temp\\bb.xml"));
	}
}
