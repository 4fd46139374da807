/*
 * Root of a test configuration. read parses an XML file, and the constructor builds one TestUnit
 * per testunit element, rejecting duplicate names, then orders the units by the optional sequence
 * attribute. Later calls reach the units through it: bind passes a tasker object to each unit,
 * reset clears every unit for another run, and find or findTestcase look units and cases up by
 * name.
 */
package ray.toolkit.testcase.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.common.xml.XmlParser;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Xmls;

/**
 * 测试配置
 * 连接Tasker、TestUnit的逻辑纽带，一次调用的起点
 * 
 */
public class TestConfiguration extends BaseTestVO {
    /** 包含测试单元Tag名 */
    static final String TAG_UNIT = "testunit";
    /**
     * Kept in execution order once the constructor has sorted it; getTestUnits hands out this list
     * itself, so changes made through it affect the configuration.
     */
    private ArrayList<TestUnit> testUnits = new ArrayList<TestUnit>();
    
    /** dump文件名 */
    private String dumpFileName = "test_result.dump";

    /** 测试单元执行顺序 */
    private String[] sequence;

    /**
     * 初始化，解析配置
     * @param e DOM Element
     * @throws ConfigParseException 配置解析异常
     */
    public TestConfiguration(Element e) {
        super(e);
        this.dumpFileName = Xmls.getAttr(e, "dump-file", this.dumpFileName);
        
        //初始化测试单元
        Xmls.foreach(e.getElementsByTagName(TAG_UNIT), new Xmls.Impl() {
            @Override
            public void impl(Element e) {
                // Names are compared exactly and only against units added so far, so the second of
                // two 'login' units throws.
                if (TestConfiguration.contains(testUnits, e.getAttribute("name"))) {
                    throw new ConfigParseException("测试单元(TestUnit)的Name["
                            + e.getAttribute("name") + "] 已经被使用了");
                }

                TestConfiguration.this.addTestUnit(new TestUnit(TestConfiguration.this, e));
            }
        });
            
        String sequence = e.getAttribute("sequence");
        if (!Commons.isEmpty(sequence)) {
        	this.sequence = Commons.trimSplit(sequence, ",");
        }
        
        /*测试单元（Unit）排序*/
        this.sort();
    }

    /**
     * 全部模型重置，可重复执行
     */
    public void reset() {
        for (TestUnit i : this.testUnits) {
            i.reset();
        }
    }
    
    /**
     * 获取所有可用测试单元
     * @return 所有可用测试单元
     */
    public List<TestUnit> getEnabledTestUnit() {
        // Returns a new list, so removing from it does not change the configuration.
        List<TestUnit> units = new ArrayList<TestUnit>();
        for (TestUnit i : this.testUnits) {
            if (i.isEnabled()) {
                units.add(i);
            }
        }
        
        return units;
    }

    public String getDumpFileName() {
        return this.dumpFileName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Disabling cascades to every unit, but enabling again leaves the units as they are.
        if (!enabled) {
            for (TestUnit i : this.testUnits) {
                i.setEnabled(false);
            }
        }
    }
    
    /**
     * 加入测试单元
     * @param unit 测试单元
     */
    public void addTestUnit(TestUnit unit) { 
        this.testUnits.add(unit);
    }
    
    /**
     * 遍历测试单元，绑定对象，方法等
     * @param tasker 绑定对象
     */
    public void bind(Object tasker) {
        for (TestUnit i : this.testUnits) {
            i.bind(tasker);
        }
    }

    /**
     * 静态方法读取配置，生成具体类
     * @param file 配置文件
     * @return 测试配置类
     * @throws ConfigParseException 配置解析异常
     */
    public static TestConfiguration read(File file) throws ConfigParseException {
    	if (file == null) {
    		throw new ConfigParseException("The input config file is null");
    	}
        // A ConfigParseException from building passes through unchanged; any other exception is
        // wrapped with the file's absolute path and its message.
        try {
            Element rootElement = new XmlParser(file).getRootElement();
            Xmls.findElementByTag(rootElement, "output");
            
            return new TestConfiguration(rootElement);
        } catch (ConfigParseException e) {
        	throw e;
        } catch (Exception e) {
            throw new ConfigParseException("无法从 " 
                    + file.getAbsolutePath() 
                    + "读取配置。原因为" 
                    + "[" + e.getMessage() + "]"
                    , e);
        }
    }
    
    public Testcase findTestcase(String unitName, String caseName) {
    	TestUnit unit = this.find(unitName);
    	return unit!= null ? unit.find(caseName) : null;
    }

    public String[] getSequence() {
    	return this.sequence;
    }

    public ArrayList<TestUnit> getTestUnits() {
        return testUnits;
    }

    /**
     * 按sequence排序，未列出的测试单元排在后面
     */
	private void sort() {
		if (this.sequence != null) {
			Collections.sort(this.testUnits, new Comparator<TestUnit>() {
				@Override
				public int compare(TestUnit o1, TestUnit o2) {
					// Example: sequence 'b,a' with units a, b, c sorts to b, a, c. Listed units
					// follow their sequence position and unlisted ones, with a negative index, go
					// after them. Two unlisted units compare equal, and since Collections.sort is
					// stable they keep document order.
					int index1 = Commons.indexInArray(TestConfiguration.this.sequence, o1.getName());
					int index2 = Commons.indexInArray(TestConfiguration.this.sequence, o2.getName());
					
					int d = index1 - index2;
					if (index1 < 0 && index2 >= 0) {
						d = 1;
					} else if (index2 < 0 && index1 >= 0) {
						d = -1;
					}
					
					return d;
				}
			});
		}
	}

    /**
     * 根据名称获取指定测试单元
     * @param name 测试单元名称
     * @return 测试单元
     */
    public TestUnit find(String name) {
        for (TestUnit i : this.testUnits) {
            // The first exact name match wins; a missing name gives null, which findTestcase
            // passes on as null.
            if (i.getName().equals(name)) {
                return i;
            }
        }
        
        return null;
    }
    
    @Override
    public String toString() {
        return this.testUnits.toString();
    }
    
    public static String getTagUnit() {
        return TAG_UNIT;
    }

    @Override
    protected boolean enableNameCheck() {
        // The root element needs no name attribute.
        return false;
    }
}
