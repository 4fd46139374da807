/*
 * Turns an XML task element into a name plus an ordered list of argument strings. The name is the
 * element's "name" attribute, replaced by "do-first" or "do-last" when the tag itself matches
 * either case-insensitively, and each "item" child's text is appended to args in document order.
 */
package ray.toolkit.testcase.core;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ray.toolkit.testcase.Xmls;

public class TestTask {
	public static final String TYPE_DO_FIRST = "do-first";
	public static final String TYPE_DO_LAST = "do-last";

	public static String getTypeDoFirst() {
		return TYPE_DO_FIRST;
	}

	public static String getTypeDoLast() {
		return TYPE_DO_LAST;
	}

	private String name;
	private List<String> args;

	public String getName() {
		return name;
	}

	public List<String> getArgs() {
		return args;
	}

	public String[] getArgsArray() {
		if (this.args == null)
			return new String[0];
		return this.args.toArray(new String[this.args.size()]);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TestTask) {
			return this.name == null ? ((TestTask) obj).name == null : this.name.equals(((TestTask) obj).name);
		}
		return super.equals(obj);
	}

	public TestTask(Element e) {
		String tagName = e.getTagName();
		this.name = Xmls.getAttr(e, "name");
		if (TYPE_DO_FIRST.equalsIgnoreCase(tagName))
			this.name = TestTask.getTypeDoFirst();
		else if (TYPE_DO_LAST.equalsIgnoreCase(tagName))
			this.name = TestTask.getTypeDoLast();

		Xmls.foreach(e, "item", new Xmls.Impl() {
			public void impl(Element item) {
				// args stays null until the first item is seen, which is why getArgsArray returns
				// an empty array for a task without items.
				if (args == null)
					args = new ArrayList<String>();
				args.add(item.getTextContent());
			}
		});
	}

}
