@var mode=b
@switch $(mode)
@case a
score64 players set S count 1
@case b
score64 players set S count 2
@default
score64 players set S count 3
@endswitch
score64 players set W count 0
@while score64 W count matches ..4
score64 players add W count 1
@endwhile
@for k 10 1 -3
$score64 players add K count $(k)
@endfor
@if score64 K count matches 22
score64 players set I count 1
@else
score64 players set I count 2
@endif
