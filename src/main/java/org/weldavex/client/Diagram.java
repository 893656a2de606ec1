package org.weldavex.client;

/**
* ダイアグラムを表現するクラス<br>
* インスタンスは{@link GraphVisitor#getInstance}で取得する.
*/

public class Diagram {
}
